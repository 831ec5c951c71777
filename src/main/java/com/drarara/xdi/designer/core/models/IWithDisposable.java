package com.drarara.xdi.designer.core.models;

/**
 * An object that collects registered disposables and releases them all when releaseDisposable is called.
 * 
 */
public interface IWithDisposable {

  /**
   * This is its own disposable type, so any object with dispose() can be registered.
   */
  public static interface IDisposable {
    /**
     * Disposes this element.
     */
    void dispose();
  }

  /**
   * release all registered disposables
   * 
   */
  void releaseDisposable();

  void addDisposable(IDisposable disposable);


}
