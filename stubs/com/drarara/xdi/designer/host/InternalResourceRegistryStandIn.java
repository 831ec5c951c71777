/*
 * Stand-in for the designer's internal resource registry, which says which bundle provides the
 * models of the environment plug-in (platform:/plugin/com.indy.environment/...). The providers are
 * given to the host as a path prefix under com.indy.environment, a bundle symbolic name and a
 * folder in that bundle. Only the members that the plug-in calls do anything; the others throw
 * UnsupportedOperationException.
 */
package com.drarara.xdi.designer.host;

import com.drarara.xdi.designer.core.services.IComponentService;
import com.drarara.xdi.designer.core.services.IInternalResourceRegistry;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.util.URI;

public class InternalResourceRegistryStandIn implements IInternalResourceRegistry {

	/** The environment plug-in whose models the providers hold. */
	public static final String ENVIRONMENT_PLUGIN = "com.indy.environment"; //$NON-NLS-1$

	private final List<Provider> providers = new CopyOnWriteArrayList<>();

	/** Models under the prefix in the environment plug-in are found in that folder of the bundle. */
	public void addProvider(String pathPrefix, String bundleName, String folder) {
		providers.add(new Provider(pathPrefix, bundleName, folder));
	}

	/** The provider of an environment model, null for other URIs or when none holds it. */
	@Override
	public InternalResourceProvider getProvider(URI uri) {
		if (!uri.isPlatformPlugin() || !ENVIRONMENT_PLUGIN.equals(uri.segment(1))) {
			return null;
		}
		String path = pathInEnvironment(uri);
		for (Provider p : providers) {
			if (path.startsWith(p.pathPrefix + "/")) { //$NON-NLS-1$
				return p;
			}
		}
		return null;
	}

	private static String pathInEnvironment(URI uri) {
		return String.join("/", uri.segmentsList().subList(2, uri.segmentCount())); //$NON-NLS-1$
	}

	private static class Provider implements InternalResourceProvider {

		private final String pathPrefix;

		private final String bundleName;

		private final String folder;

		Provider(String pathPrefix, String bundleName, String folder) {
			this.pathPrefix = pathPrefix;
			this.bundleName = bundleName;
			this.folder = folder;
		}

		@Override
		public String getBundleName() {
			return bundleName;
		}

		/** The model's path in the bundle: the folder, then the path after the prefix. */
		@Override
		public URI getPathRelativeToBundle(URI resourcePath) {
			return URI.createURI(folder + pathInEnvironment(resourcePath).substring(pathPrefix.length()));
		}

		@Override
		public String getInternalResourcePath() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<URI> getProvidedResourceURI() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getResourceFolderPath() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isAuthorized() {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public Collection<InternalResourceProvider> getProviders() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<URI> getInternalResourceURI() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean contains(URI uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void generateInternalResourceFiles() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IComponentService.IComponent getProvidingComponent(String uri) {
		throw new UnsupportedOperationException();
	}
}
