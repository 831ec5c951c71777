/*
 * Resolves the runtime home directory from the environment property, or from its default when the
 * property is unset. An absolute value is returned as is. A relative one is placed under the
 * launcher's directory, or under the install location when no launcher property is set.
 */
package com.drarara.xdi.designer.core.utils;

import com.indy.osgihook.utils.JavaProps;
import com.indy.osgihook.utils.StambiaEnvironmentPropertyReader;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.environment.EnvironmentInfo;

public class RuntimeLocationHelper {

	public static File getRuntimeLocation() {
		final EnvironmentInfo envInfo = E4InjectorHelper.getService(EnvironmentInfo.class);
		String stambiaRuntimeHome = StambiaEnvironmentPropertyReader.readProperty(JavaProps.RUNTIME_HOME, envInfo);
		if (stambiaRuntimeHome == null) {
			stambiaRuntimeHome = JavaProps.RUNTIME_HOME.getDefault();
		}
		File f = new File(stambiaRuntimeHome);
		if (!f.isAbsolute()) {
			String eclipseLauncher = StambiaEnvironmentPropertyReader.readProperty("eclipse.launcher", envInfo);
			if (eclipseLauncher == null) {
				// fall back to the install location
				eclipseLauncher = Platform.getInstallLocation().getURL().getPath();
			}
			File file = new File(eclipseLauncher);
			final String endPath;
			if (!stambiaRuntimeHome.endsWith("/") && !stambiaRuntimeHome.endsWith("\\")) {
				endPath = File.separator;
			} else {
				endPath = "";
			}
			// A launcher path that names a file uses its parent: home runtime with launcher
			// /opt/app/launch gives /opt/app/runtime.
			if (file.isFile()) {
				f = new File(file.getParentFile().getAbsolutePath() + File.separator + stambiaRuntimeHome + endPath);
			} else {
				f = new File(file.getAbsolutePath() + File.separator + stambiaRuntimeHome + endPath);
			}
		}
		return f;
	}
}
