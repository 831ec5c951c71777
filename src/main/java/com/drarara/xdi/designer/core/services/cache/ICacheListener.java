package com.drarara.xdi.designer.core.services.cache;

/**
 * A listener that observes elements that are involved in events handled by the cache.
 * 
 *
 */
public interface ICacheListener {
	/**
	 * @param event
	 *            Object containing parameters associated with the event
	 */
	public void resourceBuildStateChanged(CacheEventResource event);

	/**
	 * @param event
	 *            Object containing parameters associated with the event
	 */
	public void resourceErrorStateChanged(CacheEventResource event);

	/**
	 * @param event
	 *            Object containing parameters associated with the event
	 * @return if has been handled
	 */
	public boolean handleEvent(CacheEventResource event);

	/**
	 * @return true if event has been handled, false for the contrary.
	 */
	public boolean handleEvent(CacheEventURI event);

	/**
	 * Called once the events have been triggered.
	 */
	public void handleEventsTriggered();

	/**
	 * Called when a cache source has changed.
	 */
	public void handleCacheSourceChanged(CacheEventURI event);
}
