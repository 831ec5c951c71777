package com.drarara.xdi.designer.core.services;

import com.drarara.xdi.designer.core.services.registry.UDF;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.emf.common.util.URI;

/**
 * A helper that gather methods that manage the links between models and
 * registries API allows to query which registries a model is contributed to (in
 * a read only fashion. It allows to compute which contributions can be removed
 * when a file is deleted computes the impacted used variables
 * 
 * 
 *
 */
public interface IRegistryContributionHelper {

	/**
	 * Takes the URI as a String, while isModelContributeToRegistry takes an EMF URI.
	 */
	public boolean isContributingToRegistry(String uri, Class<? extends IRegistryService.RegistryItem> registryClass);

	public boolean isModelContributeToRegistry(URI uri, Class<? extends IRegistryService.RegistryItem> registryClass);

	/*
	 * Get the list of sourceIds contributing to an item class.
	 */
	public Collection<String> getSourceIdsContirbutingToRegistry(Class<? extends IRegistryService.RegistryItem> registryClass);

	/**
	 * For a UDF about to be deleted, returns the URIs that use it, grouped under a String key.
	 */
	public HashMap<String, Set<URI>> getUsedVariableURI(UDF itemToDelete);
}
