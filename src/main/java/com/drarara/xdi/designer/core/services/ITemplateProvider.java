package com.drarara.xdi.designer.core.services;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Lists template URIs and yields, by template name, the elements for a given resource.
 */
public interface ITemplateProvider {
	/**
	 * Get All Template URIs.
	 */
	Collection<URI> getTemplateURI();

	/**
	 * Returns the elements of the given template for the given resource.
	 */
	List<EObject> getTemplate(String template, EObject resource);

}
