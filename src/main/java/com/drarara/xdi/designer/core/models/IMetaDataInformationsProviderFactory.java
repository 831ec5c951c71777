package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.ecore.resource.ResourceSet;

public interface IMetaDataInformationsProviderFactory {
  /**
   * Providers are returned only as Clearable, so callers can do nothing with them but clear them.
   */
  public static interface Clearable {
    void clear();
  }

  /**
   * Creates a metadata informations provider for a given resourceSet.
   */
  Clearable createMetaDataInformationsProvider(ResourceSet resSet);
}
