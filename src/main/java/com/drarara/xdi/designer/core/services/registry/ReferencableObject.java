package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.io.Serializable;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.URI;

/**
 * RegistryItem related to Technology Model referencable object (a table, a key,
 * an attribute, an hyperset ...) The ReferencableObject can be indentified by
 * the technology FileID and the mtdNode ID.
 * 
 */
public class ReferencableObject implements IRegistryService.RegistryItem, Serializable {

	private static final long serialVersionUID = 6876207985872635124L;

	/**
	 * Key
	 */
	public class ReferencableObjectKey implements IRegistryService.IRegistryKey, Serializable {
		private static final long serialVersionUID = 3910045308589567302L;

		/** Technology File ID */
		private String fileID;

		/** Element ID */
		private String eltID;

		/**
		 * Create the key
		 * @param modelURI uri
		 */
		ReferencableObjectKey(URI modelURI) {
			// Both IDs are parsed from the same fragment. The asserts reject a fragment that
			// yields no file ID or no element ID.
			this.fileID = CacheHelper.extractFileID(modelURI.fragment());
			this.eltID = CacheHelper.extractEltID(modelURI.fragment());
			Assert.isNotNull(this.fileID);
			Assert.isNotNull(this.eltID);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey
		 * #match(java.lang.Object)
		 */
		public boolean match(Object o) {
			// A key matches only when both the file ID and the element ID are equal. As a
			// non-static inner class, each key also holds its enclosing ReferencableObject.
			if (o instanceof ReferencableObjectKey) {
				if (fileID.equals(((ReferencableObjectKey) o).fileID) && eltID.equals(((ReferencableObjectKey) o).eltID)) {
					return true;
				}
				return false;
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey#getProviderFileID()
		 */
		public String getProviderFileID() {
			return fileID;
		}
	}

	/**
	 * Matcher based on a Ref Item DefType (prefix of MdNode ID)
	 */
	public static class DefTypeMatcher implements IRegistryService.IRegistryMatcher {

		private String defType;

		/**
		 * Create the matcher
		 * @param defType type
		 */
		public DefTypeMatcher(String defType) {
			this.defType = defType;
		}

		/*
		 * (non-Javadoc)
		 * @seecom.drarara.xdi.designer.core.services.IRegistryService.
		 * IRegistryMatcher#match(java.lang.Object)
		 */
		public boolean match(Object o) {
			// Unlike the key, this matcher tests the registry item itself, comparing its defType.
			if (o instanceof ReferencableObject) {
				return defType.equals(((ReferencableObject) o).defType);
			}
			return false;
		}
	}

	/** Key */
	private ReferencableObjectKey key;

	/** Ref item def type */
	private String defType;

	/** MdNode URI URI */
	private transient URI modelURINode;

	/**
	 * Create a new ReferencableObject and setUp its key
	 * @param modelObjectURI uri
	 * @param defType type
	 */
	public ReferencableObject(URI modelObjectURI, String defType) {
		Assert.isNotNull(modelObjectURI);// URI should not be null
		// An empty fragment is rejected here, since the key needs a file ID and an element ID
		// parsed from it.
		Assert.isTrue(!modelObjectURI.fragment().isEmpty());// URI should hold a fragment
		key = new ReferencableObjectKey(modelObjectURI);
		this.defType = defType;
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

	/**
	 * Create Model Object URI based on the mdNodeID when required
	 * @return the model object URI, associated to the Trs file ID and Mdnode ID
	 */
	public URI getModelObjectURI() {
		// The field is transient, so after deserialization it is rebuilt here on first use.
		// Rebuilding needs the cache service to resolve the file ID.
		if (modelURINode == null) {
			// URI = file:///../trsFileName.trs#id?fileId=trsFileId?
			ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
			URI sourceURI = cacheService.findResourceURIByFileId(key.fileID);
			// For eltID "E1" and fileID "F9" the fragment becomes "E1?fileId=F9?".
			modelURINode = sourceURI.appendFragment(key.eltID + "?fileId=" + key.fileID + "?");
		}
		return modelURINode;
	}

}
