/*
 * Binds its public static String fields to the same-named keys of the properties bundle when the
 * class loads.
 */
package com.drarara.xdi.designer.core.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.drarara.xdi.designer.core.utils.messages"; //$NON-NLS-1$

	public static String EnvironmentVariableHelper_0;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
