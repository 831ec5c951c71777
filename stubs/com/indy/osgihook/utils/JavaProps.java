/*
 * Stand-in for the launcher hook's Java properties, which are outside code that cannot be had
 * here. RUNTIME_HOME is read from the launcher property "xdi.runtime.home"; when it is unset the
 * runtime folder is "runtime", relative to the launcher.
 */
package com.indy.osgihook.utils;

public enum JavaProps {

	RUNTIME_HOME("xdi.runtime.home", "runtime"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String key;

	private final String defaultValue;

	JavaProps(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public String getDefault() {
		return defaultValue;
	}
}
