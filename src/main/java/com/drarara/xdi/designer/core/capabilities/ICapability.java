package com.drarara.xdi.designer.core.capabilities;

public interface ICapability {

	public enum EvaluationMode {
		NATIVE, PARAMETER, XPATH

	}

	/**
	 * @return le nom de la capability.
	 */
	String getName();

	/**
	 * @return la clé de catégorie de la capability.
	 */
	String getCategory();

	/**
	 * @return le script XPath associé.
	 */
	String getEnablementScript();

	/**
	 * @return mode d'évaluation
	 */

	EvaluationMode getEvaluationMode();
}
