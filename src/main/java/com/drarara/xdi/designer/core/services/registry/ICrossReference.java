/*
 * Lets a cross-reference be viewed as another type chosen by the caller.
 */
package com.drarara.xdi.designer.core.services.registry;

public interface ICrossReference {
	
	public <T> T adapt(Class<? extends T> eClass);

}
