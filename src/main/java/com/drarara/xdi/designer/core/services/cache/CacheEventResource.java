package com.drarara.xdi.designer.core.services.cache;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import org.eclipse.emf.common.util.URI;

/**
 * This class stores informations about events produced by resources when their build or error state changes.
 * 
 */
public class CacheEventResource {
	/**
	 * Values for type. They are plain ints, so the constructor accepts any int without checking
	 * it.
	 */
	public final static int ADDED = 1, REMOVED = 2;

	public static enum EventType {
		UNBUILT, ERROR
	}

	private int type;
	private EventType eventType;
	private URI resourceURI;
	private String sourceID;
	/**
	 * Set once a lookup has been attempted, so a null result or a failed lookup is not repeated.
	 */
	private boolean resolvedSourceID = false;

	/**
	 * Create a cache resource event.
	 * 
	 * @param type
	 *            type of event (ADDED or REMOVED)
	 * @param eventType
	 *            Type of resource generated event (UNBUILT or ERROR)
	 * @param resourceURI
	 *            URI of the Resource
	 * @param sourceID
	 *            unique id of the resource source
	 */
	public CacheEventResource(int type, EventType eventType, URI resourceURI, String sourceID) {
		this.type = type;
		this.eventType = eventType;
		this.resourceURI = resourceURI;
		this.sourceID = sourceID;
	}

	/**
	 * 
	 * @return the source unique identifer, resolved from the cache service once if not given.
	 */
	public String getSourceID() {
		// The finally marks the lookup as done even if the service call throws. The first caller
		// gets the exception; later calls return null.
		if (sourceID == null && !resolvedSourceID) {
			try {
				sourceID = E4InjectorHelper.getService(ICacheService.class).getSourceId(resourceURI);
			} finally {
				resolvedSourceID = true;
			}
		}
		return sourceID;
	}

	/**
	 * 
	 * @return the type of the event : ADDED or REMOVED
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the type of resource event : UNBUILT or ERROR
	 */
	public EventType getEventType() {
		return eventType;
	}

	/**
	 * 
	 * @return the resource URI
	 */
	public URI getResourceInfo() {
		return resourceURI;
	}
}
