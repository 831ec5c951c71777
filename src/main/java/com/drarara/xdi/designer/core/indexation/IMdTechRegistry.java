package com.drarara.xdi.designer.core.indexation;

import java.util.List;

import org.eclipse.emf.common.util.URI;

/**
 * A registry for metadata and technologies models.
 * 
 */
public interface IMdTechRegistry {
  /**
   * Returns a list, so one short id may give more than one URI.
   */
  List<URI> getAllMdURI();

  List<URI> getTechUris();

  /**
   * Gets the uri of a given metadata through its short metadata id.
   */
  List<URI> getMdUriFor(String shortMdId);
}
