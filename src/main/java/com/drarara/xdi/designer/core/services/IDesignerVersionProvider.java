/*
 * Exposes the internal build version and the release build version as strings.
 */
package com.drarara.xdi.designer.core.services;

public interface IDesignerVersionProvider {

	String getInternalBuildVersion();

	String getReleaseBuildVersion();
}
