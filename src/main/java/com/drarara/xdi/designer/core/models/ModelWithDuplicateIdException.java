/*
 * XMI load error type that passes message, location, line and column unchanged to XMIException,
 * adding no state.
 */
package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.ecore.xmi.XMIException;

public class ModelWithDuplicateIdException extends XMIException {

   public ModelWithDuplicateIdException(String message, String location,
         int line, int column) {
      super(message, location, line, column);
   }

}
