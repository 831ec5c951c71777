package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.ecore.EObject;

/**
 * Determine if the Feature Definition allows to refer to an Processor Action.
 * <p>
 * The referent can be an architect expression that will reference the Processor.
 */
public interface ActionProcessRefCapability {

  /**
   * This may be an expression object that references the processor, not the processor itself.
   */
  EObject getProcessRef();

  String getProcessRefType();

  /**
   * Get the process name
   */
  String getProcessRefName();
}
