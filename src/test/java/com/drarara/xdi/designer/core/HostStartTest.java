/*
 * Checks that starting the shared test host leaves its plug-in bundle active. It also checks that
 * the host gives a registry for each class it lists, and that the index register extension point
 * is declared in the Eclipse extension registry.
 */
package com.drarara.xdi.designer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.host.DesignerHost;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class HostStartTest {

	@Test
	void pluginStartsWithItsRegistriesAndExtensionPoint() throws Exception {
		DesignerHost host = TestHost.get();
		assertEquals(Bundle.ACTIVE, host.getPlugin().getState());
		IRegistryService registryService = host.getRegistryService();
		// The message argument is the class name, so a failure shows which registry came back
		// null.
		for (Class<?> c : DesignerHost.REGISTRY_CLASSES) {
			assertNotNull(registryService.getRegistry(c), c.getName());
		}
		assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("com.drarara.xdi.designer.core.index.register")); //$NON-NLS-1$
	}
}
