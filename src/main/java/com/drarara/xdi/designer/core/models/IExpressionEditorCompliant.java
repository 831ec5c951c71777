package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.ecore.EObject;

/**
 * This interface must be implemented by featuredefs to mark the feature definition as being compatible with the expression editor
 */
public interface IExpressionEditorCompliant extends EObject {
}
