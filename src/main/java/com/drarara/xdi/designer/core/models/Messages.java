/*
 * Holds the localized message strings for this package. The static initializer has NLS fill each
 * public static String field from the properties bundle named by BUNDLE_NAME, matching keys to
 * field names.
 */
package com.drarara.xdi.designer.core.models;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
   private static final String BUNDLE_NAME = "com.drarara.xdi.designer.core.models.messages";

   public static String IndyXMLResource_duplicateIdErrorMessage;
   public static String ErrorCode_1;
   public static String ErrorCode_10;
   public static String ErrorCode_11;
   public static String ErrorCode_12;
   public static String ErrorCode_13;
   public static String ErrorCode_2;
   public static String ErrorCode_3;
   public static String ErrorCode_4;
   public static String ErrorCode_5;
   public static String ErrorCode_6;
   public static String ErrorCode_7;
   public static String ErrorCode_8;
   public static String ErrorCode_9;

   static {
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

   /**
    * Private, so the class is only used through its static fields.
    */
   private Messages() {
   }
}
