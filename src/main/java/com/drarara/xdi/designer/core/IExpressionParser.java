/*
 * Contract for turning an expression string into its parsed text using a map of named values.
 */
package com.drarara.xdi.designer.core;

import java.util.Map;

public interface IExpressionParser {
	public String parse(final String iExpressionToParse,
			Map<String, Object> codeMap);
}
