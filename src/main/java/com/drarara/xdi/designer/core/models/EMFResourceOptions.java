package com.drarara.xdi.designer.core.models;

/**
 * 
 * This interfaces contains the loading and saving options used in XDI Designer.
 * 
 * 
 * 
 */
public interface EMFResourceOptions {

  /**
   * These are keys for EMF load and save option maps. Some are typed Object and some String, but
   * map lookups use equals, so the declared type does not affect matching.
   */
  public static final String LOAD_OPTION_NO_MAP_REF_SYNC = "com.indy.gmf.map.LOAD_OPTION_NO_MAP_REF_SYNC"; //$NON-NLS-1$
  public static final String LOAD_OPTION_NO_MAP_UPDATE = "com.indy.gmf.map.LOAD_OPTION_NO_MAP_UPDATE"; //$NON-NLS-1$

  Object LOAD_OPTION_NO_BATCH_VALIDATION = "com.indy.gmf.map.LOAD_OPTION_NO_BATCH_VALIDATION"; //$NON-NLS-1$
  // Disables the loading of externalized models
  Object LOAD_OPTION_NO_EXTERNAIZATION_LOADING = "com.indy.gmf.map.LOAD_OPTION_NO_EXTERNAIZATION_LOADING"; //$NON-NLS-1$

  String LOAD_OPTION_DETECT_DUPLICATED_ID = "com.indy.emf.uri.resource.load.detectDuplicateId"; //$NON-NLS-1$

  String SAVE_OPTION_NO_REF_SAVE = "com.indy.gmf.map.SAVE_OPTION_NO_REF_SAVE"; //$NON-NLS-1$
  Object LOAD_OPTION_METADATA_INFORMATION_PROVIDER = "com.indy.gmf.map.LOAD_OPTION_METADATA_INFORMATION_PROVIDER"; //$NON-NLS-1$

  String SAVE_NO_CROSSREF_MODEL = "com.indy.gmf.proc.util.ProcResourceImpl.saveOption.noCrossRefModel"; //$NON-NLS-1$

}
