/*
 * Stand-in for the launcher hook's property reader, which is outside code that cannot be had
 * here. It reads the launcher's properties through the framework's EnvironmentInfo.
 */
package com.indy.osgihook.utils;

import org.eclipse.osgi.service.environment.EnvironmentInfo;

public class StambiaEnvironmentPropertyReader {

	private StambiaEnvironmentPropertyReader() {
	}

	/** The value of the property, null when it is not set. */
	public static String readProperty(JavaProps property, EnvironmentInfo envInfo) {
		return readProperty(property.getKey(), envInfo);
	}

	/** The value of the property, null when it is not set or when there is no EnvironmentInfo. */
	public static String readProperty(String key, EnvironmentInfo envInfo) {
		return envInfo == null ? null : envInfo.getProperty(key);
	}
}
