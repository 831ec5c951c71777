package com.drarara.xdi.designer.core.models;

import java.util.Collection;

/**
 * Models to unload are named by strings, not by URIs or loaded resources.
 */
public interface ITechReloadHandler {

  /**
   * @param models the models to unload
   */
  void unloadTech(Collection<String> models);

}
