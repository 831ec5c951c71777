package com.drarara.xdi.designer.core.utils;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * Utility class for several EMF Action.
 */
public class EMFResourceUtil {

	/**
	 * Returns the ID of the first Element as known by an XMLResource. If not
	 * available, returns the ID of the first Element given by EcoreUtil.
	 */
	public static String getFirstId(Resource r) {
		// Only an XMLResource can supply the ID; any other resource, or an empty one, yields null.
		if (r instanceof XMLResource) {

			EObject firstElement = getFirstElement(r);
			if (firstElement != null) {
				String id = ((XMLResource) r).getID(firstElement);
				// Falls back to the ID attribute of the element when the resource has no ID
				// recorded for it.
				if (id == null) {
					return EcoreUtil.getID(firstElement);
				}
				return id;
			}

		}
		return null;
	}

	/**
	 * Returns the first Element contained by the resource, i.e., the content of the
	 * root element.
	 */
	public static EObject getFirstElement(Resource r) {
		// The first element is the first child of the first root object, not the root itself. A
		// root with no children yields null.
		if (r != null && r.getContents().size() > 0) {
			if (r.getContents().get(0).eContents().size() > 0) {
				return r.getContents().get(0).eContents().get(0);
			}
		}
		return null;
	}

	public static EObject getRootElement(Resource r) {
		// Same result as getFirstElement, but a null contents list also yields null.
		if (r == null || r.getContents() == null || r.getContents().size() == 0
				|| r.getContents().get(0).eContents().size() == 0) {
			return null;
		}
		return r.getContents().get(0).eContents().get(0);
	}

	/**
	 * @return Returns the content of the root element of a resource, given its URI and ResourceSet.
	 */
	public static EObject getRootElement(URI uri, ResourceSet rs) {
		// Loads the resource on demand when the set does not hold it yet.
		Resource r = rs.getResource(uri, true);
		return getRootElement(r);
	}

}
