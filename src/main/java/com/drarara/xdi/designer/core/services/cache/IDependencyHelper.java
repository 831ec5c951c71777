package com.drarara.xdi.designer.core.services.cache;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Usage runs from users to the element; references and dependencies run from the element to what
 * it uses. Overloads take loaded EObjects or URIs and string ids.
 */
public interface IDependencyHelper {
	/**
	 * @return the elements that use this element (using references)
	 */
	public List<EObject> getUsage(ResourceSet resourceSet, EObject source);

	/**
	 * @return the elements used by this object (using references)
	 */
	public List<EObject> getReference(ResourceSet resourceSet, EObject source);

	/**
	 * @return <code>true</code> if the element is used by anything.
	 */
	public boolean hasUsage(EObject source);

	/**
	 * @return the elements that use this element (using references)
	 */
	public List<URI> getUsage(URI source);

	/**
	 * @return the elements used by the object (using references)
	 */
	public List<URI> getDependancies(URI source);

	/**
	 * @return elemenents ID referenced by this element ID
	 */
	List<String> getReferenceEltID(String sourceId, String eltId);

	/**
	 * @return <code>true</code> if the element is used by anything.
	 */
	public boolean hasUsage(EObject source, String eltId);

	/**
	 * @return the elements that use this element (using references)
	 */
	public List<URI> getUsageElements(URI source);

	/**
	 * @return the files using the given UDF
	 */
	public List<URI> getUsageFiles4UDF(String UDFName);

	/**
	 * @return ids of the sources linked with a mandatory / required dependency of the source.
	 */
	Collection<String> getMandatoryMainRequiredSourcesId(String sourceId);

}
