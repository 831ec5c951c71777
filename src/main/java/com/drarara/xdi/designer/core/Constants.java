package com.drarara.xdi.designer.core;

/**
 * Table des constantes.
 */
public class Constants {

	public static String indyWorkBuildDirectoryName = "indy.build"; //$NON-NLS-1$
	public static String indyWorkDiagramDirectoryName = "indy.diagram"; //$NON-NLS-1$
	public static String indyMapDirectory = "map"; //$NON-NLS-1$
	public static String indyProcDiagramDirectory = "proc"; //$NON-NLS-1$
	public static String indyMapDiagramDirectory = "map"; //$NON-NLS-1$

	/** La variable eclipse. */
	public final static String ECLIPSE_ENVIRONMENT_VARIABLE_PREFIX = "env";

	/** Expression régulière pour la «Variable eclipse». */
	public final static String ECLIPSE_ENVIRONMENT_REGEX = "%(\\{" //$NON-NLS-1$
			+ ECLIPSE_ENVIRONMENT_VARIABLE_PREFIX + ":([^\\{\\}%]+)\\})%"; //$NON-NLS-1$

	/** Expression régulière pour la «Variable de session». */
	public final static String SESSION_VARIABLE_REG = "\\$\\{([^\\}]+)\\}\\$"; //$NON-NLS-1$

	/**
	 * Expression de remplacement de «Expression régulière pour la «Variable de session»». Le but
	 * est de pouvoir restore la valeur.
	 */
	public final static String SESSION_VARIABLE_REG_RESTORE = "£\\{([^\\}]+)\\}£"; //$NON-NLS-1$

	/**
	 * Test de deux propriété.
	 * @param val1
	 *            la propriété d'un lvl.
	 * @param val2
	 *            la propriété à comparer
	 * @return vrai si val1 est non nulle et égale à val2
	 */
	public static boolean equals(final Object val1, final Object val2) {
		if ((val1 == null) && (val2 == null)) {
			return false;
		}
		if (val1 == null) {
			return false;
		}
		return val1.equals(val2);
	}
}
