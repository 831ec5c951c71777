package com.drarara.xdi.designer.core.models;

/**
 * Constraint checker that is able to detect errors on the features.
 */
public interface ErrorDetectionCapability {
  /**
   * TRUE if an error is detected
   * 
   * @return error status
   */
  boolean hasError();

  /**
   * The error codes
   * 
   * @return one or many error codes
   * @see ErrorCode
   */
  int[] getErrorsCode();
}
