/*
 * Registry of UDF items built on AbstractRegistry. The constructor attaches a logging listener
 * whose key text names the provider file and the function's full name, and the find methods narrow
 * the base lookups to UDF.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.UDF;

import java.util.List;

public class RegistryUDF extends AbstractRegistry<UDF> {

	public RegistryUDF() {
		IRegistryService.IRegistryItemEventListener listener = new RegistryLoggerListener(
				RegistryUDF.class.getName()) {



			@Override
			protected String format(IRegistryService.IRegistryKey key) {
				// Keys must be UDFKey; file id f1 with function full name pkg.fn logs as "From
				// fileID=f1;pkg.fn".
				return "From fileID="+ ((UDF.UDFKey)key).getProviderFileID()+ ";" +((UDF.UDFKey)key).getFunctionFullName();  //$NON-NLS-1$ //$NON-NLS-2$
			}

		};
		addRegistryItemEventListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey)
	 */
	@Override
	public UDF find(IRegistryService.IRegistryKey key) {
		// Returns the base lookup result cast to UDF; a missing key yields null.
		return (UDF) findRegistryItem(key);
	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher)
	 */
	@Override
	public List<UDF> find(IRegistryService.IRegistryMatcher matcher) {
		// The double cast through List<?> returns the base list as List<UDF> without copying or
		// checking its elements.
		return (List<UDF>) (List<?>) findRegistryItem(matcher);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getRegistredClass() {
		// RegistryService stores this registry under the same UDF class, so getRegistry(UDF.class)
		// finds it.
		return UDF.class;
	}

}
