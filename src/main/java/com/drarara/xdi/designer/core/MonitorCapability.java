/*
 * Abstract view of a monitored item that supplies its code, id, name, path and refresh flags, and
 * compares two items by id.
 */
package com.drarara.xdi.designer.core;

public abstract class MonitorCapability {

	abstract public String getCode();

	abstract public String getId();

	abstract public boolean isToleratedError();

	abstract public String getName();

	abstract public String getPath();

	abstract public boolean hasChildrenToRefresh();

	abstract public boolean isRootAndChild();

	/**
	 * A null argument gives false, two null ids count as equal, and otherwise the ids are compared
	 * with equals.
	 */
	public boolean equals(final MonitorCapability monitorCapability) {
		if (monitorCapability == null) {
			return false;
		}
		if (getId() == null) {
			if (monitorCapability.getId() == null) {
				return true;
			}
			return false;
		}

		return getId().equals(monitorCapability.getId());
	}

}
