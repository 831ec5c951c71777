package com.drarara.xdi.designer.core.services;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.common.util.URI;

/**
 * Maps model URIs to files and scheduling rules, and checks, deletes and refreshes the resources
 * behind them.
 */
public interface XDIModelURIResolver {

	/**
	 * Get the URIs of all the models.
	 *
	 */
	List<URI> getAllModels();

	/**
	 * Resolves a given URI and returns the corresponding File object.
	 * 
	 * @return The corresponding File object
	 */
	File resolve(URI fileURI);

	/**
	 * Create a ISchedulingRule for a given URI.
	 *
	 */
	ISchedulingRule createSchedulingRule(org.eclipse.emf.common.util.URI fileURI);

	boolean exists(URI uri);

	/**
	 * Delete the resource corresponding to the URI.
	 *
	 */
	void deleteResource(org.eclipse.emf.common.util.URI uri) throws Exception;

	/**
	 * Failures surface as a checked Exception that callers must handle.
	 */
	void refreshResurce(URI targetURI) throws Exception;
}
