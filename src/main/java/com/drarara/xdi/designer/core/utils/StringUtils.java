/*
 * Null-safe fallbacks for strings: defaultIfEmpty replaces null or empty values, and
 * defaultIfBlank also replaces values made only of whitespace.
 */
package com.drarara.xdi.designer.core.utils;

/**
 * This class contains String utility methods.
 *
 */
public class StringUtils {

	private StringUtils() {
		super();
	}

	public static String defaultIfEmpty(String value, String valueIfEmpty) {
		return (value != null && !value.isEmpty()) ? value : valueIfEmpty;
	}

	public static String defaultIfBlank(String value, String valueIfBlank) {
		return (value != null && !value.isBlank()) ? value : valueIfBlank;
	}

}
