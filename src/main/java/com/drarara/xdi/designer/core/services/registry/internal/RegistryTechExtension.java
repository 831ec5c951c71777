/*
 * Registry of TechExtension items built on AbstractRegistry. The constructor attaches a logging
 * listener, named after the TechExtension class rather than this registry, that logs each key as
 * its bare provider file id; the find methods narrow the base lookups to TechExtension.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.TechExtension;

import java.util.List;

public class RegistryTechExtension extends AbstractRegistry<TechExtension> {


	public RegistryTechExtension() {
		IRegistryService.IRegistryItemEventListener listener = new RegistryLoggerListener(
				TechExtension.class.getName()) {



			@Override
			protected String format(IRegistryService.IRegistryKey key) {
				// No prefix is added, so file id f1 logs as "ADDED f1 ".
				return( ((TechExtension.TechExtensionKey)key).getProviderFileID());
			}

		};
		addRegistryItemEventListener(listener);
	}


	@Override
	public TechExtension find(IRegistryService.IRegistryKey key) {
		// Returns the base lookup result cast to TechExtension; a missing key yields null.
		return (TechExtension) findRegistryItem(key);
	}

	@Override
	public List<TechExtension> find(IRegistryService.IRegistryMatcher matcher) {
		// The double cast through List<?> returns the base list as a typed list without copying
		// it.
		return  (List<TechExtension>) (List<?>) findRegistryItem(matcher);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getRegistredClass() {
		return TechExtension.class;
	}

}
