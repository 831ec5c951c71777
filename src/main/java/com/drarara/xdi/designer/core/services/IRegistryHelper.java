package com.drarara.xdi.designer.core.services;

import java.io.IOException;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * 
 * A registry helper is a service that can contribute to the registry of the UI
 * In details, it is a function that extract registry objects from a Resource
 * and a file.
 * <p>
 * 
 *
 */
public interface IRegistryHelper {

	/**
	 * This string is to be set to models that implements this method
	 */
	public static final String SERVICE_REGISTRY_TYPE_PROPERTY = "com.indy.ui.custom.out.services.registryHelper.type";

	/**
	 * The predicate to filter the models that are actually supported by the
	 * helper
	 */
	public static final String SERVICE_REGISTRY_MODEL_PROVIDER = "com.indy.ui.custom.out.services.registryHelper.model";

	/**
	 * Extracts the registry objects found in the given resource.
	 */
	public List<Object> getRegistryObjects(Resource resource);

	/**
	 * Persist the given registry object into the target URI this may trigger a
	 * synchronisation
	 * 
	 * @param targetURI
	 * @param registryObject
	 * @throws IOException
	 */
	public boolean persist(URI targetURI, Object registryObject) throws IOException;

	/**
	 * Returns the filter string that identifies the models this helper handles.
	 */
	String getRegistryFilter();

}
