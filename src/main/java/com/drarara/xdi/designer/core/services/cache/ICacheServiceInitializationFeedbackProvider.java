/*
 * Hands an initialization step to a provider that calls doInit with a progress monitor, passing
 * the build flag and URI set along.
 */
package com.drarara.xdi.designer.core.services.cache;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;

public interface ICacheServiceInitializationFeedbackProvider {

	void invokeWithFeadback(InitializableWithFeedBack initializable, boolean doBuild, Set<URI> uris);

	interface InitializableWithFeedBack {

		void doInit(IProgressMonitor monitor, boolean doBuild, Set<URI> uris);
	}
}
