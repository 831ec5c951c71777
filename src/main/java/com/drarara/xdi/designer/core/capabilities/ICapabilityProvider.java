package com.drarara.xdi.designer.core.capabilities;

import java.util.Collection;

public interface ICapabilityProvider {

	/**
	 * @return retourne la capacité selon la clé de catégorie en paramètre.
	 */
	ICapability getCapability(final String category, final String capability);

	/**
	 * @return la liste des capacités présentes sur l'élement.
	 */
	Collection<ICapability> getCapabilities(final String category);
}
