package com.drarara.xdi.designer.core.services;

import org.eclipse.emf.common.util.URI;

/**
 * Service managing overrides associations
 * 
 * 
 *
 */
public interface IOverrideService {

	/**
	 * Find override models for the given URI
	 * 
	 * @param tagetURI
	 * @return
	 */
	URI getOverridenURI(URI tagetURI);

	/**
	 * Is current URI overrident ?
	 * 
	 * @param modelUri
	 * @return
	 */
	boolean isOverriden(URI modelUri);

	/**
	 * Tells whether the model overrides another one, the reverse of isOverriden.
	 */
	boolean isOverrider(URI modelUri);
}
