/*
 * Stand-in for the designer's registry contribution helper. It loads the models known to the cache
 * stand-in and answers which of them contribute to a registry. Only the member that the plug-in
 * calls does anything; the others throw UnsupportedOperationException.
 */
package com.drarara.xdi.designer.host;

import com.drarara.xdi.designer.core.services.IRegistryContributionHelper;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.UDF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class RegistryContributionHelperStandIn implements IRegistryContributionHelper {

	private final CacheServiceStandIn cacheService;

	public RegistryContributionHelperStandIn(CacheServiceStandIn cacheService) {
		this.cacheService = cacheService;
	}

	/** The ids of the registered models that load as contributions to the registry of that class. */
	@Override
	public Collection<String> getSourceIdsContirbutingToRegistry(
			Class<? extends IRegistryService.RegistryItem> registryClass) {
		List<String> ids = new ArrayList<>();
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		cacheService.getResources().forEach((id, uri) -> {
			try {
				Resource r = resourceSet.getResource(uri, true);
				if (r instanceof IRegistryService.IRegistrationContribution
						&& ((IRegistryService.IRegistrationContribution) r).getContributedRegistries().contains(registryClass)) {
					ids.add(id);
				}
			} catch (RuntimeException e) {
				// a model that does not load contributes nothing
			}
		});
		return ids;
	}

	@Override
	public boolean isContributingToRegistry(String uri, Class<? extends IRegistryService.RegistryItem> registryClass) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isModelContributeToRegistry(URI uri, Class<? extends IRegistryService.RegistryItem> registryClass) {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap<String, Set<URI>> getUsedVariableURI(UDF itemToDelete) {
		throw new UnsupportedOperationException();
	}
}
