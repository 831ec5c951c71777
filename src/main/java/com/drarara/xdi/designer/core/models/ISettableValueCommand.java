package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A set command that allows its replacement Feature and Target to be defined.
 */
public interface ISettableValueCommand extends Command {
  /**
   * Sets the value of the replacement feature. It defaults to the feature target new feature
   */
  void setFeatureNewValue(Object newValue);

  /**
   * Gets the replacement feature. It defaults to the feature target.
   */
  EStructuralFeature getReplacementFeature();

  /**
   * Gets the object target of the feature set by the Set Command. It defaults to the object target of the Set Command.
   */
  EObject getReplacementFeatureTarget();

  /**
   * Gets the initial target of the command.
   */
  EObject getInitialTarget();

  /**
   * Set the undo.
   */
  public void setUndo(Runnable undo);

  /**
   * Set the redo. This is the counterpart of setUndo and also takes a Runnable.
   */
  public void setRedo(Runnable redo);

}
