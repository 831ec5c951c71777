/*
 * XMI load error type forwarding message, location, line and column to XMIException, plus a
 * load-option key constant.
 */
package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.ecore.xmi.XMIException;

public class XSDValidityException extends XMIException {

	public static final String LOAD_OPTION_VALIDATE_MD_XML = "com.indy.md.ui.validateMdXML";

	public XSDValidityException(String message, String location, int line,
			int column) {
		super(message, location, line, column);

	}
}
