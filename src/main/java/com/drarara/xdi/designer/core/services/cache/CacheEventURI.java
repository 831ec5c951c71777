package com.drarara.xdi.designer.core.services.cache;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.URI;

/**
 * Store any event on adapted URI.
 *
 */
public class CacheEventURI {
	private URI modelURI;
	private String sourceID;
	private Type type;
	private boolean isUnduplicated;

	public static enum Type {
		ADDED, REMOVED, SYNCHRONIZED, INEXISTED, EXISTED, DUPLICATED/** URIs with the same sourceID */
		, MOVED, OVERRIDEN;
	}

	/**
	 * Create a source event.
	 */
	public CacheEventURI(String sourceID, URI modelURI, Type type, boolean isUnduplicated) {
		super();
		// sourceID must not be null because concernURI dereferences it.
		Assert.isNotNull(sourceID);
		this.modelURI = modelURI;
		this.type = type;
		this.sourceID = sourceID;
		this.isUnduplicated = isUnduplicated;
	}

	/**
	 * @return <code>true</code> if the source has been unduplicated. <code>false</code> if it's still duplicated.
	 */
	public boolean isUnduplicated() {
		return isUnduplicated;
	}

	/**
	 * @return the id of the concerned source.
	 */
	public String getSourceID() {
		return sourceID;
	}

	/**
	 * @return the uri of the model
	 */
	public URI getModelURI() {
		return modelURI;
	}

	/**
	 * @return the type of the source event.
	 */
	public Type getType() {
		return type;
	}

	public boolean concernURI(URI uri) {
		// Matches on the URI without its fragment, so any element inside the model's file counts.
		// modelURI may be null here, but uri may not.
		if (modelURI != null && modelURI.trimFragment().equals(uri.trimFragment())) {
			return true;
		}
		// sinon on contrôle pour les adapted URI
		String fragment = uri.fragment();
		// With no fragment or no fileId value, fileId is null and the result is false.
		String fileId = CacheHelper.extractEltInfo(fragment, "fileId");

		return sourceID.equals(fileId);
	}

	@Override
	public String toString() {
		return "[Type : " + getType() + "\nmodelURI:" + getModelURI() + "\nsourceID:" + getSourceID() + "]";
	}
}
