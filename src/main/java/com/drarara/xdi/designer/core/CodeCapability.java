/*
 * Describes an adaptable model element that holds editable code: it reports which coding styles
 * apply through a CodingStyleInfo, the EMF feature that holds the code, and whether editing is
 * allowed. Nested interfaces supply keyword lists, function lists and the resolution of named
 * variables to an environment value or a model target.
 */
package com.drarara.xdi.designer.core;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface CodeCapability extends IAdaptable {

	public class CodingStyleInfo {

		boolean supportSQL = false;

		boolean supportXSL = false;

		boolean supportXPATH = false;

		boolean supportEnsemblist = false;

		/**
		 * Parameters come in the order sql, xsl, ensemblist, xpath, which is not the field order,
		 * so MAPPING_SQL (true, false, false, true) turns on SQL and XPATH only.
		 */
		CodingStyleInfo(final boolean sql, final boolean xsl,
				final boolean ensemblist, final boolean supportXpath) {

			this.supportEnsemblist = ensemblist;
			this.supportSQL = sql;
			this.supportXSL = xsl;
			supportXPATH = supportXpath;

		}

		public boolean supportSQL() {
			return supportSQL;
		}

		public boolean supportXSL() {
			return supportXSL;
		}

		public boolean supportXPATH() {
			return supportXPATH;
		}

		public boolean supportEnsemblist() {
			return supportEnsemblist;
		}
	}

	public final static CodeCapability.CodingStyleInfo MAPPING_SQL = new CodingStyleInfo(
			true, false, false, true);

	public final static CodeCapability.CodingStyleInfo MAPPING_ENSEMBLIST = new CodingStyleInfo(
			false, false, true, false);

	public final static CodeCapability.CodingStyleInfo ACTION_SQL = new CodingStyleInfo(
			true, true, false, true);
	/**
	 * ACTION differs from ACTION_SQL only by leaving SQL off; both keep XSL and XPATH on.
	 */
	public final static CodeCapability.CodingStyleInfo ACTION = new CodingStyleInfo(
			false, true, false, true);

	public static final CodingStyleInfo NONE = new CodingStyleInfo(false, false,
			false, false);

	public CodingStyleInfo getCodingStyleInfo();

	EStructuralFeature getEStructuralFeature();

	public boolean isEditable();

	public interface KeyWordsSupport {
		public List<String> getKeywords();
	}

	public interface FunctionSupport {
		public List<String> getAllFunctions();
	}

	public interface MdVariableResolver {
		public enum Mode {
			ENVRIONEMENT, MD_LINK;
		}

		public boolean canResolve(String variableName);

		public Mode getMode(String variableName);

		public EObject getResolvedTarget(String variableName);
	}

	/**
	 * One list backs both views, so getKeywords and getAllFunctions return the same list instance
	 * the constructor received.
	 */
	public static class StringListSupport implements FunctionSupport,
			KeyWordsSupport {

		private List<String> values;

		public StringListSupport(final List<String> values) {
			this.values = values;
		}

		public List<String> getKeywords() {
			return values;
		}

		public List<String> getAllFunctions() {
			return values;
		}
	}
}
