package com.drarara.xdi.designer.core.services.cache;

import org.eclipse.emf.common.util.URI;

/**
 * Store source event on URI.
 * 
 *
 */
public class CacheSourceEvent {

	/**
	 * Kinds of change reported for a source. previousURI is meaningful for moves and replacements.
	 */
	public enum Event {
		CREATE, DELETE, UPDATE, MOVE, OVERRIDE, RESTORE, REPLACE, DUPLICATE, DELETE_DUPLICATE;
	}

	/** Unique identifier of the source. */
	private String sourceId;
	/**
	 * Current source URI.
	 */
	private URI currentURI;
	/**
	 * Previous source URI, may be <code>null</code>.
	 */
	private URI previousURI;
	/** Type of the event. */
	private Event type;

	/**
	 * Create new cache source event.
	 * 
	 * @param sourceId
	 *            the unique id of the source.
	 * @param currentURI
	 *            current source uri.
	 * @param previousURI
	 *            previous source uri.
	 * @param type
	 *            the type of event.
	 */
	public CacheSourceEvent(String sourceId, URI currentURI, URI previousURI, Event type) {
		// No argument is checked, so any of them may be null.
		super();
		this.sourceId = sourceId;
		this.currentURI = currentURI;
		this.previousURI = previousURI;
		this.type = type;
	}

	/**
	 * @return the source unique id.
	 */
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * @return the current source uri.
	 */
	public URI getCurrentURI() {
		return currentURI;
	}

	/**
	 * 
	 * @return the previous source uri.
	 */
	public URI getPreviousURI() {
		return previousURI;
	}

	/**
	 * @return the source event type.
	 */
	public Event getType() {
		return type;
	}

	/**
	 * Writes to standard output rather than to a log.
	 */
	public void dump() {
		System.out.println(type + "\nsourceId:" + sourceId + "\nuri:" + currentURI + "\nprevUri" + previousURI);
	}

	@Override
	public String toString() {
		// previousURI appears only when it is non-null.
		StringBuffer buf = new StringBuffer();
		buf.append("Type:");
		buf.append(getType());
		buf.append(";sourceId:");
		buf.append(getSourceId());
		buf.append(";currentURI:");
		buf.append(getCurrentURI());
		if (previousURI != null) {
			buf.append(";previousURI:");
			buf.append(getPreviousURI());
		}
		return buf.toString();
	}
}
