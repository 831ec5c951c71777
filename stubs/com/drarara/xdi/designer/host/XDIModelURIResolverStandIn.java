/*
 * Stand-in for the designer's model URI resolver: platform:/resource/P/... is the file P/... of
 * the workspace folder, and a refresh makes the cache stand-in take the file's new state. Only the
 * members that the plug-in calls do anything; the others throw UnsupportedOperationException.
 */
package com.drarara.xdi.designer.host;

import com.drarara.xdi.designer.core.services.XDIModelURIResolver;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.common.util.URI;

public class XDIModelURIResolverStandIn implements XDIModelURIResolver {

	private final CacheServiceStandIn cacheService;

	public XDIModelURIResolverStandIn(CacheServiceStandIn cacheService) {
		this.cacheService = cacheService;
	}

	@Override
	public File resolve(URI fileURI) {
		return cacheService.toFile(fileURI);
	}

	@Override
	public boolean exists(URI uri) {
		File f = resolve(uri);
		return f != null && f.exists();
	}

	@Override
	public void refreshResurce(URI targetURI) {
		cacheService.refresh(targetURI);
	}

	@Override
	public List<URI> getAllModels() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ISchedulingRule createSchedulingRule(URI fileURI) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteResource(URI uri) throws Exception {
		throw new UnsupportedOperationException();
	}
}
