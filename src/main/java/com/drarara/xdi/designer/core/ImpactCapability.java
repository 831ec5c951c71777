/*
 * Exposes a single referenced EMF object through getRef.
 */
package com.drarara.xdi.designer.core;

import org.eclipse.emf.ecore.EObject;

public interface ImpactCapability {

	public EObject getRef();
}
