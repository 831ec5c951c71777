/*
 * Registry of internal resource providers, each describing a bundle's resource paths, provided
 * URIs and whether it is authorized. Callers look up the provider for a URI, test membership, list
 * URIs or generate resource files.
 */
package com.drarara.xdi.designer.core.services;

import java.util.Collection;

import org.eclipse.emf.common.util.URI;

public interface IInternalResourceRegistry {

	interface InternalResourceProvider {
		
		String getInternalResourcePath();
		
		Collection<URI> getProvidedResourceURI();
		
		String getResourceFolderPath();
		
		URI getPathRelativeToBundle(URI resourcePath);
		
		String getBundleName();
		
		boolean isAuthorized();

	}
	
	InternalResourceProvider getProvider(URI uri);

	Collection<InternalResourceProvider> getProviders();

	Collection<URI> getInternalResourceURI();
	
	boolean contains(URI uri);
	
	void generateInternalResourceFiles();
	
	IComponentService.IComponent getProvidingComponent(String uri);

}
