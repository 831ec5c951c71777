package com.drarara.xdi.designer.core.capabilities;

import java.util.Map;

/**
 * Ce service a pour rôle d'injecter des définitions de propriétés dans les
 * objets.
 */
public interface IMapModelExtension {

	/**
	 * Une definition de une ou plusieurs propriété(s) de décoration pour un ou
	 * plusieurs conteneurs.
	 */
	enum TargetObjectType {
		CONTAINER(true, false), FIELD(false, true);

		private boolean isContainer = false;

		private boolean isField = false;

		TargetObjectType(final boolean isContainer, final boolean isField) {
			this.isContainer = isContainer;
			this.isField = isField;

		}

		public boolean concernsContainer() {
			return isContainer;
		}

		public boolean concernsField() {
			return isField;
		}
	}

	/**
	 * @return l'cible des objets à décorer.
	 */
	TargetObjectType getTargetObjectType();

	/**
	 * @return les clés des lvls à ajouter.
	 */
	String[] getLvlCodes();

	/**
	 * @return les autres propriétés caractérisant le lvl.
	 */
	Map<String, String> getAdditionalProperties();

	boolean supportSrcObjects();

	boolean supportTrgObjects();

	/**
	 * @return identifiant interne
	 */

	String getId();
}
