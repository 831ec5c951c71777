package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This registry item holds a list of class names that relates to additionnal
 * registry items that has been computed and should be set in cache
 */
public class RegistrationDescriptor implements IRegistryService.RegistryItem, Serializable {

	private static final long serialVersionUID = -3385051174783346232L;

	/**
	 * Classes are stored resolved, so adding the same name twice keeps a single entry.
	 */
	private Set<Class> itemClassName = new HashSet<>();

	/**
	 * Key
	 */
	public static class RegistrationDescriptorKey implements IRegistryService.IRegistryKey, Serializable {
		private static final long serialVersionUID = -1828502815070263473L;

		/** Technology File ID */
		private String fileID;

		public RegistrationDescriptorKey(String fileID) {
			this.fileID = fileID;
		}

		@Override
		public boolean match(Object o) {
			if (o instanceof RegistrationDescriptorKey) {
				return fileID.equals(((RegistrationDescriptorKey) o).fileID);
			};
			return false;
		}

		/**
		 * hashCode and equals follow match, which depends on fileID only. This keeps hash-based
		 * collections consistent with registry matching.
		 */
		@Override
		public int hashCode() {
			return fileID.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return match(obj);
		}

		// (non-Javadoc)
		// @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey#getProviderFileID()
		@Override
		public String getProviderFileID() {
			return fileID;
		}

	}

	/** Key */
	private RegistrationDescriptorKey key;

	/**
	 * Create the descriptor
	 * 
	 * @param fileID
	 */
	public RegistrationDescriptor(String fileID) {
		key = new RegistrationDescriptorKey(fileID);
	}

	/**
	 * Add an item class name.
	 * 
	 * @param className Class name
	 */
	public void addItemClassName(String className) throws ClassNotFoundException {
		// Loads and initializes the class through this class's loader. An unknown name throws
		// ClassNotFoundException and nothing is added.
		Class c = Class.forName(className, true, RegistrationDescriptor.class.getClassLoader());
		if (c != null) {
			itemClassName.add(c);
		}
	}

	/**
	 * @return the items classes.
	 */
	public Collection<Class> getRegistryItemsClass() {
		// Returns a copy, so callers cannot change the descriptor's own set.
		return new HashSet<Class>(itemClassName);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.drarara.xdi.designer.core.services.IRegistryService.RegistryItem
	 * #getRegistrationKey()
	 */
	public IRegistryService.IRegistryKey getRegistrationKey() {
		return key;
	}

}
