/*
 * Stand-in for the designer's model translation provider: the translations of an environment model
 * are the .properties files beside it, in its providing bundle, under its base name.
 */
package com.drarara.xdi.designer.host;

import com.drarara.xdi.designer.core.services.IInternalResourceRegistry.InternalResourceProvider;
import com.drarara.xdi.designer.core.services.IModelTranslationProvider;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ModelTranslationProviderStandIn implements IModelTranslationProvider {

	private final BundleContext context;

	private final InternalResourceRegistryStandIn internalResources;

	public ModelTranslationProviderStandIn(BundleContext context, InternalResourceRegistryStandIn internalResources) {
		this.context = context;
		this.internalResources = internalResources;
	}

	@Override
	public List<java.net.URI> getTranslationFileURI(URI modelRoot) {
		List<java.net.URI> files = new ArrayList<>();
		InternalResourceProvider provider = internalResources.getProvider(modelRoot);
		if (provider == null) {
			return files;
		}
		URI path = provider.getPathRelativeToBundle(modelRoot);
		for (Bundle b : context.getBundles()) {
			if (provider.getBundleName().equals(b.getSymbolicName())) {
				Enumeration<URL> entries = b.findEntries(path.trimSegments(1).toString(),
						path.trimFileExtension().lastSegment() + "*.properties", false); //$NON-NLS-1$
				while (entries != null && entries.hasMoreElements()) {
					try {
						files.add(entries.nextElement().toURI());
					} catch (URISyntaxException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return files;
	}
}
