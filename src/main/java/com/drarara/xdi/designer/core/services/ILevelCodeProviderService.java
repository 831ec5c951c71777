/*
 * Computes a level code string for a given EObject, possibly throwing.
 */
package com.drarara.xdi.designer.core.services;

import org.eclipse.emf.ecore.EObject;

public interface ILevelCodeProviderService {
	String getLevelCode(EObject elt) throws Exception;
}
