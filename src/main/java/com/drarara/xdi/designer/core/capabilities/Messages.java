/*
 * Localized error texts: when the class loads, NLS fills each public static String field from the
 * bundle entry that has the same key.
 */
package com.drarara.xdi.designer.core.capabilities;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.drarara.xdi.designer.core.capabilities.messages"; //$NON-NLS-1$

	public static String MapModelExtension_0;

	public static String MapModelExtension_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
