/*
 * Stand-in for the designer's override service: a workspace model may override an environment
 * model. The pairs are given to the host. Only the member that the plug-in calls does anything;
 * the others throw UnsupportedOperationException.
 */
package com.drarara.xdi.designer.host;

import com.drarara.xdi.designer.core.services.IOverrideService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.util.URI;

public class OverrideServiceStandIn implements IOverrideService {

	/** The overridden environment model per overriding workspace model. */
	private final Map<URI, URI> overridden = new ConcurrentHashMap<>();

	/** Records that the workspace model overrides the environment model. */
	public void addOverride(URI workspaceModel, URI environmentModel) {
		overridden.put(workspaceModel, environmentModel);
	}

	@Override
	public URI getOverridenURI(URI tagetURI) {
		return overridden.get(tagetURI);
	}

	@Override
	public boolean isOverriden(URI modelUri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isOverrider(URI modelUri) {
		throw new UnsupportedOperationException();
	}
}
