package com.drarara.xdi.designer.core.services;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;

/**
 * Service that gather all module requirements owned by models DS signatures.
 * Provides the list of missing models, that required a new module extension
 * installation
 * 
 * 
 */
public interface IModuleRequirmentService {

	/**
	 * The model state is either: model has no requirements on modules
	 * requirement specified with a matching base module invalid specification
	 * missing base module.
	 *
	 */
	public enum ModelModuleState {
		/* No use of any module */
		UNSPECIFIED,
		/*
		 * Use of a module, but it only matches base module content (no
		 * extension required, no user defined tables)
		 */
		MATCH_BASE_MODULE,
		/* Model use extension */
		SPECIFIED,
		/*
		 * Some extension classes/tables are used in the model, but backed
		 * extension cannot be found in the workspace connection models
		 */
		INEXISTANT

	}

	/* Get all modules that are referenced as missing by current models */
	public Collection<String> getMissingModules();

	/**
	 * Get info about specified / defined module
	 * 
	 * @param resUri
	 */
	ModelModuleState getState(URI resUri);

	/**
	 * @return the full mapping of module that are used in absent state
	 */
	Map<String, Collection<URI>> getModelsWithModuleRequirment();

	/**
	 * Returns the name of the module specified by the model at the given URI.
	 */
	public String getSpecifiedModuleName(URI uri);

	/** Recreate the current analyss job */
	public Job createRefresh() throws Exception;

	/** Analyze a sub list of resources */
	public Job createRefresh(Collection<URI> modifiedRes) throws Exception;
}
