/*
 * Declares evaluation of an XPath expression for a variable URI, tuned by Option keys passed
 * through a ParameterBuilder; evaluation may fail with SynchronizerBusyException.
 */
package com.drarara.xdi.designer.core.services;

import com.drarara.xdi.designer.core.utils.ParameterBuilder;

import org.eclipse.emf.common.util.URI;

public interface IXPathEvaluationService {

	public enum Option {
		VARIABLE_EVALUATE_DEFAULT_VALUE("md.variable.evaluate.default.value", true),
		EXPRESSION_SOURCE("xPathExpression.source", false);

		String key;
		/**
		 * True for VARIABLE_EVALUATE_DEFAULT_VALUE and false for EXPRESSION_SOURCE; read through
		 * isRuntimeOption.
		 */
		boolean runtimeOption;

		Option(String key, boolean runtimeOption) {
			this.key = key;
			this.runtimeOption = runtimeOption;
		}

		public String getKey() {
			return key;
		}

		public boolean isRuntimeOption() {
			return this.runtimeOption;
		}

	}

	public String evaluate(URI variable, String xPathExpression, ParameterBuilder<Option, String> options)
			throws IGenerationService.SynchronizerBusyException;

}
