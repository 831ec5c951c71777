package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.ecore.EObject;

/**
 * 
 * Interface to implement to enable an element to be associated with a metadata
 * link.
 * 
 * <p>
 * Note that links should have directions, ie. from the meta placed in location
 * refered to as input to the location placed in meta referred as the output.
 * 
 */
public interface MetaDataLinkCapability {

   /**
    * Reference to the Meta for the output of the given element
    * 
    * @return
    */
   EObject getMetaDataLinkRef();

   /**
    * Reference to the Meta for the input of the given element
    * 
    * @return
    */
   EObject getMetaDataLinkBaseRef();

   /**
    * Link name
    * 
    * @return
    */
   String getMetaDataLinkName();

   /**
    * Link id
    * 
    * @return
    */
   String getMetaDataLinkId();

   /**
    * LevelCode of the output
    * @return
    */
   EObject getLevelTech();

}
