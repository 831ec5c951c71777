package com.drarara.xdi.designer.core.services.cache;

import org.eclipse.emf.common.util.URI;

/**
 * Occurs when the cache detects a duplicate; holds the URI of the existing source.
 * 
 */
public class CacheDuplicateException extends Exception {

	private static final long serialVersionUID = -412205036793273452L;
	/**
	 * Holds the source already present in the cache, as opposed to the one that caused the
	 * duplicate.
	 */
	private URI existingSourceURI;

	public CacheDuplicateException(String msg, URI sourceURI) {
		super(msg);
		this.existingSourceURI = sourceURI;

	}

	public URI getExistingSourceURI() {
		return existingSourceURI;
	}

}
