/*
 * Registry of StagingAreaDescriptor items built on AbstractRegistry. The constructor attaches a
 * logging listener that shows each key's provider file id, and the find methods narrow the base
 * lookups to StagingAreaDescriptor.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.StagingAreaDescriptor;

import java.util.List;

public class RegistryStagingAreaProvider extends
		AbstractRegistry<StagingAreaDescriptor> {

	public RegistryStagingAreaProvider() {
		IRegistryService.IRegistryItemEventListener listener = new RegistryLoggerListener(
				RegistryStagingAreaProvider.class.getName()) {

			@Override
			protected String format(IRegistryService.IRegistryKey key) {
				// Keys must be StagingAreaDescriptorKey; file id f1 logs as "from FileID=f1".
				return "from FileID="+ ((StagingAreaDescriptor.StagingAreaDescriptorKey) key).getProviderFileID(); //$NON-NLS-1$
			}

		};
		addRegistryItemEventListener(listener);
	}


	@Override
	public StagingAreaDescriptor find(IRegistryService.IRegistryKey key) {
		// Returns the base lookup result cast to the item type; a missing key yields null.
		return (StagingAreaDescriptor) findRegistryItem(key);
	}


	@Override
	public List<StagingAreaDescriptor> find(IRegistryService.IRegistryMatcher matcher) {
		// The double cast through List<?> returns the base list as a typed list without copying
		// it.
		return (List<StagingAreaDescriptor>) (List<?>) findRegistryItem(matcher);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getRegistredClass() {
		return StagingAreaDescriptor.class;
	}

}
