/*
 * Exposes the meta type name that the indexation registry compares against the class attribute of
 * extracting relations.
 */
package com.drarara.xdi.designer.core.models;

public interface ICacheWithMetaTypeName {
  String getMetaTypeName();
}
