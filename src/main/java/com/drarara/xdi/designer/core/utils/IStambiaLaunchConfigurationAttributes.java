/*
 * Declares the string keys under which launch configuration attributes are stored, covering the
 * process list, documentation, output location, mode and name, sources, and analytics publishing
 * over HTTP. Each key shares one dotted prefix, so keys do not clash with other attributes in the
 * same configuration. The last two constants are short plain words rather than prefixed keys.
 */
package com.drarara.xdi.designer.core.utils;

public interface IStambiaLaunchConfigurationAttributes {

	public static final String ATTR_PROCESSES_LIST = "com.indy.launchers.attributes.processList"; //$NON-NLS-1$

	public static final String ATTR_PROCESSES_LIST_ID = "com.indy.launchers.attributes.processListId"; //$NON-NLS-1$

	public static final String ATTR_IS_WITH_DOCUMENTATION = "com.indy.launchers.attributes.hasDocumentation"; //$NON-NLS-1$

	public static final String ATTR_OUTPUT_FOLDER = "com.indy.launchers.attributes.outputFolder"; //$NON-NLS-1$

	public static final String ATTR_OUTPUT_MODE = "com.indy.launchers.attributes.outputMode"; //$NON-NLS-1$

	public static final String ATTR_OUTPUT_NAME = "com.indy.launchers.attributes.outputName"; //$NON-NLS-1$

	public static final String ATTR_SELECTED_ONLY = "com.indy.launchers.attributes.selectedOnly"; //$NON-NLS-1$

	public static final String ATTR_DESCRIPTION = "com.indy.launchers.attributes.description"; //$NON-NLS-1$
	
	public static final String ATTR_INCLUDE_SOURCES = "com.indy.launchers.attributes.includeSources"; //$NON-NLS-1$

	public static final String ATTR_ANALYTICS_PUBLISH = "com.indy.launchers.attributes.analytics.publish"; //$NON-NLS-1$

	public static final String ATTR_ANALYTICS_HTTP_URL = "com.indy.launchers.attributes.analytics.http.url"; //$NON-NLS-1$

	public static final String ATTR_ANALYTICS_HTTP_USER = "com.indy.launchers.attributes.analytics.http.user"; //$NON-NLS-1$

	public static final String ATTR_ANALYTICS_HTTP_PASSWORD = "com.indy.launchers.attributes.analytics.http.password"; //$NON-NLS-1$

	/**
	 * Plain values without the attribute prefix, unlike the keys above.
	 */
	public static final String OUTPUT_WORKSPACE = "workspace"; //$NON-NLS-1$

	public static final String OUTPUT_FILE_SYSTEM = "fileSystem"; //$NON-NLS-1$

}
