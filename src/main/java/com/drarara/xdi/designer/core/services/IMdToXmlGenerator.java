package com.drarara.xdi.designer.core.services;

import java.io.File;
import java.util.Map;

/**
 * Transform a mdi.xml model into a packaged version of the model
 *
 */
public interface IMdToXmlGenerator {
  
	/**
	 * @param mdiXmlModel
	 * @param version
	 * @param destinationFolder
	 * @return The map containing the paths of the UDF (key) and the associated file (value)
	 * @throws Exception
	 */
  Result generateXML(File mdiXmlModel, String version, String destinationFolder) throws Exception;
  
  

  /**
   * Result of a generation; getUDFSourceMap maps each UDF path to the file generated for it.
   */
  public interface Result{
	  Map<String,File> getUDFSourceMap();
  }
}
