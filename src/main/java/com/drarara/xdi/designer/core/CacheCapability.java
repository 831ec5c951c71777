/*
 * Contract for elements that report whether to cache them and whether they lack an id.
 */
package com.drarara.xdi.designer.core;

public interface CacheCapability {

	public boolean isToCache();

	public boolean elementHasNoId();
}
