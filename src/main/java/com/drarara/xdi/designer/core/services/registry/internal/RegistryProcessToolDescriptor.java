/*
 * Registry of ProcessToolDescriptor items built on AbstractRegistry. The constructor attaches a
 * logging listener whose key text names the provider file and the tool, and the find methods
 * narrow the base lookups to ProcessToolDescriptor. getRegistredClass reports the item class,
 * which RegistryService.persist puts into its error message when a save fails.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor;

import java.util.List;

public class RegistryProcessToolDescriptor extends
		AbstractRegistry<ProcessToolDescriptor> {

	public RegistryProcessToolDescriptor() {
		IRegistryService.IRegistryItemEventListener listener = new RegistryLoggerListener(
				RegistryProcessToolDescriptor.class.getName()) {

			@Override
			protected String format(IRegistryService.IRegistryKey key) {
				// Keys must be ProcessToolDescriptorKey; file id f1 with tool t logs as "From
				// fileID=f1;t".
				return "From fileID=" + ((ProcessToolDescriptor.ProcessToolDescriptorKey)key).getProviderFileID() +";"+((ProcessToolDescriptor.ProcessToolDescriptorKey)key).getToolName();  //$NON-NLS-1$//$NON-NLS-2$
			}

		};
		addRegistryItemEventListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey)
	 */
	@Override
	public ProcessToolDescriptor find(IRegistryService.IRegistryKey key) {
		// Returns the base lookup result for the key, cast to the item type; null passes through
		// the cast unchanged.
		return (ProcessToolDescriptor) findRegistryItem(key);

	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher)
	 */
	@Override
	public List<ProcessToolDescriptor> find(IRegistryService.IRegistryMatcher matcher) {
		// The double cast through List<?> hands back the base list as a typed list without copying
		// or checking its elements.
		return (List<ProcessToolDescriptor>)(List<?>) findRegistryItem(matcher);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getRegistredClass() {
		return ProcessToolDescriptor.class;
	}

}
