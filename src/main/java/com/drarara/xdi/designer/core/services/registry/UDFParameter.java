package com.drarara.xdi.designer.core.services.registry;

import java.io.Serializable;

/**
 * A named parameter of a UDF. An immutable value.
 */
public class UDFParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Parameter name */
	private String name;

	public UDFParameter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
