package com.drarara.xdi.designer.core.services;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Builds mapping resources and reports the prebuilt files and dependencies of a mapping.
 */
public interface IMappingBuilderDelegate {

	/**
	 * Manager of the mapping builds
	 *
	 */
	public interface IMappingBuildManager {

		/**
		 * Responds to preBuild action manually
		 * 
		 * @param impactedURis
		 */
		public void prebuildMapping(Resource impactedURis);

		/**
		 * Force Build with no Synchronization Done.
		 * 
		 * @param impactedUris
		 */
		public void forceBuild(Resource impactedUris) throws Exception;

		/**
		 * Takes URIs where prebuildMapping and forceBuild take a loaded Resource.
		 */
		public void triggerBuild(Collection<URI> impactedUris);

		/**
		 * Asks for a build of the given resources
		 */
		public void askForBuild(Collection<URI> impactedUris);

		/**
		 * Clean a resource and its impacted dependencies
		 * 
		 * @param dependencies
		 */
		public void askForClean(Collection<URI> dependencies);
	}

	/**
	 * Check whether the resource can be built before calling buildMapping on it.
	 */
	boolean canBeBuilt(Resource resource);

	/**
	 * Build the given mapping
	 * 
	 * @param resource
	 * @throws Exception
	 */
	public void buildMapping(Resource resource) throws Exception;

	/**
	 * Paths of the prebuilt files for the mapping at the given URI.
	 */
	public List<String> getPrebuiltFilesPath(URI mappingPath) throws Exception;

	/**
	 * Declares Throwable, so callers must handle errors as well as exceptions.
	 */
	public void prebuildMapping(Resource res) throws Throwable;

	/**
	 * Dependencies are returned as strings, not URIs.
	 */
	Collection<String> getAllDependancies(URI uri);
}
