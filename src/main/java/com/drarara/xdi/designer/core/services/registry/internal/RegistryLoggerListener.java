/*
 * Registry event listener that writes one info-level line per added, removed or updated item to a
 * java.util.logging logger named at construction. Each handler passes a fixed event word to
 * logEvent, which builds the line from that word, format(key) and, for RegistryItem values,
 * format(item). Subclasses override the format methods to change only the text.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;

import java.util.logging.Logger;

public class RegistryLoggerListener implements IRegistryService.IRegistryItemEventListener
		 {


	/**
	 * Set once by the constructor from the given name and read through getLogger.
	 */
	private Logger logger = null;

	public RegistryLoggerListener(String loggerName) {
		this.logger = Logger.getLogger(loggerName);
	}


	@Override
	public void handleItemAdded(IRegistryService.IRegistryKey key, Object item) {
		logEvent(key, item, "ADDED"); //$NON-NLS-1$

	}

	@Override
	public void handleItemRemoved(IRegistryService.IRegistryKey key, Object item) {
		logEvent(key, item, "REMOVED"); //$NON-NLS-1$

	}

	@Override
	public void handleItemUpdated(IRegistryService.IRegistryKey key, Object item) {
		logEvent(key, item, "UPDATED"); //$NON-NLS-1$

	}

	/**
	 * With event ADDED, a key whose text is k1 and a RegistryItem value, the line is "ADDED k1 "
	 * because the default item format adds only a space; a value that is not a RegistryItem adds
	 * nothing.
	 */
	protected void logEvent(IRegistryService.IRegistryKey key, Object item, String event) {
		StringBuffer buf = new StringBuffer();
		buf.append(event);
		buf.append(" "); //$NON-NLS-1$
		buf.append(format(key));
		if (item instanceof IRegistryService.RegistryItem) {
			buf.append(format((IRegistryService.RegistryItem)item));
		}
		getLogger().info(buf.toString());
	}

	/**
	 * @return the logger
	 */
	protected Logger getLogger() {
		return logger;
	}


	protected String format(IRegistryService.IRegistryKey key) {
		// Default key text; a null key throws NullPointerException here.
		return key.toString();
	}

	/**
	 * Default item text is a single space, so item details appear only when a subclass overrides
	 * this.
	 */
	protected String format(IRegistryService.RegistryItem item) {
		return " "; //$NON-NLS-1$
	}

}
