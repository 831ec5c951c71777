/*
 * Holder, without setters, of one property-extension definition: its id, target object type, level
 * codes, support flags for source and target objects, and extra properties, each returned as
 * stored by its getter.
 */
package com.drarara.xdi.designer.core.capabilities;

import java.util.Map;

public class MapModelExtension implements IMapModelExtension {

	private TargetObjectType targetType;

	private String[] lvls;

	private Map<String, String> properties;

	private boolean supportedBySrc, supportedByTrg;

	private String id;

	/**
	 * Fields are assigned before the checks run. A null type is rejected first, then null levels,
	 * each with a localized message. The raw map is stored as the String-to-String map that
	 * getAdditionalProperties returns.
	 */
	public MapModelExtension(final String id, final TargetObjectType type,
			final String[] levels, final boolean supportedBySrc,
			final boolean supportedByTrg, final Map additionalProperties)
			throws Exception {

		this.id = id;
		this.supportedBySrc = supportedBySrc;
		this.supportedByTrg = supportedByTrg;
		this.lvls = levels;
		this.properties = additionalProperties;
		this.targetType = type;
		if (type == null) {
			throw new Exception(Messages.MapModelExtension_1);
		}
		if (lvls == null) {
			throw new Exception(Messages.MapModelExtension_0);
		}
	}

	public String getId() {
		return id;
	}

	public TargetObjectType getTargetObjectType() {
		return targetType;
	}

	public String[] getLvlCodes() {
		return lvls;
	}

	public Map<String, String> getAdditionalProperties() {
		return properties;
	}

	public boolean supportSrcObjects() {
		return supportedBySrc;
	}

	public boolean supportTrgObjects() {
		return supportedByTrg;
	}

}
