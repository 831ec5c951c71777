package com.drarara.xdi.designer.core.capabilities;

import java.util.Collection;

public interface IMapModelExtensionDefinitionProvider {

	/**
	 * Retourne toutes les définitions de décoration.
	 */
	public Collection<IMapModelExtension> getExtensionDefinition();

}
