/*
 * Registry of RegistrationDescriptor items built on AbstractRegistry; RegistryService stores it
 * under the RegistrationDescriptor class. The constructor attaches a logging listener that shows
 * each key's provider file id, and the find methods narrow the base lookups to
 * RegistrationDescriptor.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.RegistrationDescriptor;

import java.util.List;

public class RegistryTech extends AbstractRegistry<RegistrationDescriptor> {

	public RegistryTech() {
		IRegistryService.IRegistryItemEventListener listener = new RegistryLoggerListener(
				RegistryTech.class.getName()) {

			@Override
			protected String format(IRegistryService.IRegistryKey key) {
				// Keys must be RegistrationDescriptorKey; file id f1 logs as "from FileID=f1".
				return "from FileID="+ ((RegistrationDescriptor.RegistrationDescriptorKey) key).getProviderFileID(); //$NON-NLS-1$
			}

		};
		addRegistryItemEventListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey)
	 */
	@Override
	public RegistrationDescriptor find(IRegistryService.IRegistryKey key) {
		// Calls the base lookup explicitly through super and casts the result; a missing key
		// yields null.
		return (RegistrationDescriptor) super.findRegistryItem(key);

	}



	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher)
	 */
	@Override
	public List<RegistrationDescriptor> find(IRegistryService.IRegistryMatcher matcher) {
		// The double cast through List<?> returns the base list as List<RegistrationDescriptor>
		// without copying or checking its elements.
		return (List<RegistrationDescriptor>)(List<?>) super.findRegistryItem(matcher);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getRegistredClass() {
		// This class, not the registry class, is the name that persist reports when a save fails.
		return RegistrationDescriptor.class;
	}

}
