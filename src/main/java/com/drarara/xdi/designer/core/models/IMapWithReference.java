package com.drarara.xdi.designer.core.models;

import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.common.util.URI;

/**
 * A map that references another map resource.
 * 
 */
public interface IMapWithReference {
  /**
   * Saves the referenced map resource, and may throw IOException.
   */
  void saveReferenceResource(Map<?, ?> options) throws IOException;

  URI getMapReferenceResourceURI();

}
