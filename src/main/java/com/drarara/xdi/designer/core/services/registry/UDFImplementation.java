/*
 * Immutable serializable holder of five strings, all set by the constructor and only read through
 * getters; UDF keeps a list of these, picks one by comparing getProductCode with a requested code,
 * then returns its getExpression.
 */
package com.drarara.xdi.designer.core.services.registry;

import java.io.Serializable;

public class UDFImplementation implements Serializable {
	private static final long serialVersionUID = 733110823732859255L;

	/** Implementation name */
	private String name;
	/** Prooduct Code */
	private String productCode;
	/** Expression */
	private String expression;
	
	/** Description*/
	private String description;

	/** mdNode UUID */
	private String mdNodeID;

	public UDFImplementation(String name, String productCode, String expression, String mdNodeID, String description) {
		this.name = name;
		this.productCode = productCode;
		this.expression = expression;
		this.mdNodeID = mdNodeID;
		this.description=description;
	}

	public String getName() {
		return name;
	}

	/**
	 * A null or empty code makes this UDF's default implementation, and UDF.getProductCodes lists
	 * a null code as "*".
	 */
	public String getProductCode() {
		return productCode;
	}

	public String getExpression() {
		return expression;
	}

	public String getMdNodeID() {
		return mdNodeID;
	}

	public String getDescription(){
		return description;
	}
}
