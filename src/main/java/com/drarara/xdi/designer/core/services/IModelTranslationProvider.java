package com.drarara.xdi.designer.core.services;

import java.util.List;

import org.eclipse.emf.common.util.URI;

/**
 * This service return the translation {@link URI}s for a particular model {@link URI}. 
 * 
 *
 */
public interface IModelTranslationProvider{
	
	/**
	 * Takes an EMF URI but returns java.net.URI values, so callers must convert between the two.
	 */
	public List<java.net.URI> getTranslationFileURI(URI  modelRoot);
	
}
