/*
 * Holds externalized message strings; the static block fills each public static String field from
 * the named resource bundle when the class loads.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/** bundle name of the externalized strings */
	private static final String BUNDLE_NAME = "com.drarara.xdi.designer.core.services.registry.messages"; //$NON-NLS-1$

	/**
	 * Used by RegistryService.persist as a String.format pattern, with a registry's item class
	 * name as its one argument.
	 */
	public static String RegistryService_0;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
