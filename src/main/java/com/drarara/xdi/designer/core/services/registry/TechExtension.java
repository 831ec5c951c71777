package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService;

import java.io.Serializable;

/**
 * RgistryItem representing the extension of a Technology Model by another one.
 * Ths way, a Technology Model can contain referencable Objects and fonction of other Technologies.
 * <B>Extension can be recursive</B>
 */
public class TechExtension implements IRegistryService.RegistryItem, Serializable {

	private static final long serialVersionUID = -5502284932776787946L;

	/**
	 * Key
	 */
	public class TechExtensionKey implements IRegistryService.IRegistryKey, Serializable {
		/**
		 * This is an inner class with no fields of its own. It reads the provider and extended IDs
		 * from its enclosing TechExtension at call time.
		 */
		private static final long serialVersionUID = -4557570716982873655L;

		// (non-Javadoc)
		// @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey#match(java.lang.Object)
		@Override
		public boolean match(Object o) {
			// Keys match on the provider model ID only. Two extensions from the same provider to
			// different technologies match each other.
			if (o instanceof TechExtensionKey) {
				return providerModelId.equals(((TechExtensionKey) o).getProviderFileID());
			}
			return false;
		}

		/**
		 * @return The 'provider' model ID of the extension
		 */
		public String getProviderFileID() {
			return providerModelId;
		}

		/**
		 * @return The 'extended' model ID of the extension
		 */
		public String getExtendedTechId() {
			return extendedTechModelId;
		}
	}

	/**
	 * Technologu extension matcher
	 */
	public static class TechExtensionMatcher implements IRegistryService.IRegistryMatcher {

		private String extendedTechModelId;

		/**
		 * Create
		 * @param extendedTechModelId extended tech model ID
		 */
		public TechExtensionMatcher(String extendedTechModelId) {
			this.extendedTechModelId = extendedTechModelId;
		}

		// (non-Javadoc)
		// @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher#match(java.lang.Object)
		@Override
		public boolean match(Object o) {
			// Selects the extensions of a given technology by its extended ID, whatever their
			// provider.
			if (o instanceof TechExtensionKey) {
				return extendedTechModelId.equals(((TechExtensionKey) o).getExtendedTechId());
			}
			return false;
		}
	}

	/** Model ID of the model extending the extended tech */
	private String providerModelId;

	/** Model ID of the extended tech */
	private String extendedTechModelId;

	/** Key */
	private TechExtensionKey key;

	/**
	 * Stored as given. How it orders extensions is left to the callers of getPriority.
	 */
	private int priority;

	/**
	 * The extended model ID comes first and the provider model ID second, which is the reverse of
	 * the field order.
	 */
	public TechExtension(String extendedModelId, String providerModelId, int priority) {
		this.key = new TechExtensionKey();
		this.providerModelId = providerModelId;
		this.extendedTechModelId = extendedModelId;
		this.priority = priority;
	}

	// (non-Javadoc)
	// @see com.drarara.xdi.designer.core.services.IRegistryService.RegistryItem#getRegistrationKey()
	@Override
	public IRegistryService.IRegistryKey getRegistrationKey() {
		return key;
	}

	/**
	 * @return Extension priority regarding other extensions
	 */
	public int getPriority() {
		return priority;
	}
	
}
