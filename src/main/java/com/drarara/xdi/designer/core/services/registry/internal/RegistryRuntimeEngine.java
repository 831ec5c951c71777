/*
 * Registry of RuntimeEngine items built on AbstractRegistry. The constructor attaches a logging
 * listener whose key text joins the provider file id with the key's own string form, and the find
 * methods narrow the base lookups to RuntimeEngine. The class also holds the preference node and
 * key names for a default engine's name, host and port.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.RuntimeEngine;

import java.util.List;

public class RegistryRuntimeEngine extends AbstractRegistry<RuntimeEngine> {

	/** id of the preferences node */
	private static final String CONF_PLUGIN_ID = "com.indy.conf.custom";

	/** preference key of the default runtime engine name */
	private static final String CONF_PREFERENCE_RUNTIME_NAME = "engineDefaultName";

	/** preference key of the default runtime engine host */
	private static final String CONF_PREFERENCE_RUNTIME_HOST = "engineDefaultHost";

	/** preference key of the default runtime engine port */
	private static final String CONF_PREFERENCE_RUNTIME_PORT = "engineDefaultPort";

	public RegistryRuntimeEngine() {
		IRegistryService.IRegistryItemEventListener listener = new RegistryLoggerListener(
				RegistryRuntimeEngine.class.getName()) {

			@Override
			protected String format(IRegistryService.IRegistryKey key) {
				// getProviderFileID comes through the key interface, but the cast still requires a
				// RuntimeEngineKey; file f1 with key text k logs as "From fileID=f1;k".
				return "From fileID=" +key.getProviderFileID()+ ";" +((RuntimeEngine.RuntimeEngineKey)key).toString(); //$NON-NLS-1$//$NON-NLS-2$
			}

		};
		addRegistryItemEventListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey)
	 */
	@Override
	public RuntimeEngine find(IRegistryService.IRegistryKey key) {
		// Returns the base lookup result cast to RuntimeEngine; a missing key yields null.
		return (RuntimeEngine) findRegistryItem(key);

	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher)
	 */
	@Override
	public List<RuntimeEngine> find(IRegistryService.IRegistryMatcher matcher) {
		// The double cast through List<?> returns the base list as a typed list without copying
		// it.
		return (List<RuntimeEngine>)(List<?>) findRegistryItem(matcher);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getRegistredClass() {
		return RuntimeEngine.class;
	}


}
