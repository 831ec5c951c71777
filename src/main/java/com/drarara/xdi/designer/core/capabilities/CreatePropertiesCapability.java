/*
 * Capability in NATIVE evaluation mode that collects property-extension definitions and exposes
 * them as its extension definitions.
 */
package com.drarara.xdi.designer.core.capabilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CreatePropertiesCapability extends Capability implements
		IMapModelExtensionDefinitionProvider {

	private List<IMapModelExtension> propertiesExtensionDefinitions = new ArrayList<IMapModelExtension>();

	public CreatePropertiesCapability(final String name,
			final String category, final String condition) throws Exception {
		super(name, category, condition, EvaluationMode.NATIVE);

	}

	/**
	 * Returns the backing list itself, so callers see later additions.
	 */
	public Collection<IMapModelExtension> getExtensionDefinition() {
		return propertiesExtensionDefinitions;
	}

	/**
	 * Linear scan by id: a definition whose id is already present is ignored, so the first one
	 * registered for an id is kept.
	 */
	public void addDelegate(final IMapModelExtension def) {
		for (final IMapModelExtension c : propertiesExtensionDefinitions) {
			if (c.getId().equals(def.getId())) {
				return;
			}

		}
		propertiesExtensionDefinitions.add(def);
	}
}
