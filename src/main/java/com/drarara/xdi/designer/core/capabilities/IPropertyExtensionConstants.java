/*
 * String keys, each under the capability.propertyInjection prefix, that name the settings of an
 * injected property, such as type, code, default value, nullability, UI category, label, icons and
 * tooltip.
 */
package com.drarara.xdi.designer.core.capabilities;

public interface IPropertyExtensionConstants {
	String TYPE = "capability.propertyInjection.type";

	String PROPERTY_CODE = "capability.propertyInjection.propertyCode";

	String UNBOUNDED = "capability.propertyInjection.unbounded";

	String KEY_VALUE = "capability.propertyInjection.keyValue";

	String DISPLAY_LABEL = "capability.propertyInjection.displayLabel";

	String DEFAULT_VALUE = "capability.propertyInjection.defaultValue";

	String NULLABLE = "capability.propertyInjection.nullable";

	String UI_CATGEORY = "capability.propertyInjection.uiCategory";

	String UI_MULTINLINE = "capability.propertyInjection.uiMultiline";

	String UI_DECORATION_ICON_URI = "capability.propertyInjection.decorationURI";

	String UI_ICON_URI = "capability.propertyInjection.iconURI";

	String UI_TOOLTIP = "capability.propertyInjection.tooltip";

	Object LIST_VALUES = createListValues();

	/**
	 * A private static method in an interface needs Java 9 or later. LIST_VALUES is typed Object
	 * even though this method returns a String key.
	 */
	private static Object createListValues() {
		return "capability.propertyInjection.comboHelper";
	}

}
