/*
 * A URI converter that redirects platform plugin URIs under "com.indy.environment" to the bundle
 * that actually provides the resource. It caches each mapping in a static synchronized map that
 * all instances share. The result, and optionally every other URI too, is then sent through the
 * cache service, which can replace a URI with a cached file location found by source id. The
 * fragment is kept, and the base normalization is applied last.
 */
package com.drarara.xdi.designer.core.models;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IInternalResourceRegistry;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;

public class InternalResourceURIConverter extends ExtensibleURIConverterImpl {

	private IInternalResourceRegistry registry;
	private ICacheService cacheService;

	/**
	 * Only successful provider lookups are stored here, so a URI with no provider is looked up
	 * again on every call.
	 */
	private static Map<URI, URI> normalizedEnvironmentResourceURI = Collections
			.synchronizedMap(new HashMap<URI, URI>());

	private boolean normalizeFromCacheRegistry;

	public InternalResourceURIConverter() {
		this(true);
	}

	/**
	 * If false, URIs outside the environment plugin skip the cache lookup and get only the base
	 * normalization.
	 */
	public InternalResourceURIConverter(boolean normalizeFromCacheRegistry) {
		this.normalizeFromCacheRegistry = normalizeFromCacheRegistry;
		this.registry = E4InjectorHelper
				.getService(IInternalResourceRegistry.class);
		this.cacheService = E4InjectorHelper
				.getService(ICacheService.class);
	}

	private IInternalResourceRegistry getRegistry() {
		return this.registry;
	}

	private ICacheService getCacheService() {
		return this.cacheService;
	}

	@Override
	public URI normalize(URI uri) {
		// In platform:/plugin/<id>/..., segment(1) is the plugin id.
		if (uri.isPlatformPlugin()
				&& uri.segment(1).equals("com.indy.environment")) {

			URI res = null;
			if ((res = normalizedEnvironmentResourceURI.get(uri)) == null) {
				IInternalResourceRegistry.InternalResourceProvider provider = this.getRegistry()
						.getProvider(uri);
				if (provider != null) {
					// Chaque segment du chemin est décodé avant de construire l'URI plugin
					StringBuilder buf = new StringBuilder();
					buf.append("/");
					buf.append(provider.getBundleName());

					URI realURI = provider.getPathRelativeToBundle(uri);

					// Each segment is decoded because createPlatformPluginURI with encode=true
					// encodes it again. Bundle "b" with path "x/my%20f.md" gives "/b/x/my f.md",
					// which is then re-encoded once.
					for (int i = 0; i < realURI.segmentCount(); i++) {
						buf.append("/");
						buf.append(URI.decode(realURI.segment(i)));
					}

					res = URI.createPlatformPluginURI(buf.toString(), true);
					normalizedEnvironmentResourceURI.put(uri, res);
				}
			}
			// Redirected environment URIs always go through the cache lookup, whatever
			// normalizeFromCacheRegistry is set to.
			if (res != null) {
				return normalizeFromCache(res);
			}

		}
		if (normalizeFromCacheRegistry) {
			return normalizeFromCache(uri);
		}
		return super.normalize(uri);
	}

	/**
	 * Falls back to the base normalization when there is no cache service, no source id for the
	 * URI, or no cached URI for that id. Otherwise it uses the cached URI with the original
	 * fragment appended.
	 */
	private URI normalizeFromCache(URI uri) {
		ICacheService service = getCacheService();

		if (service == null) {
			return super.normalize(uri);
		}

		String sourceId = service.getSourceId(uri);

		if (sourceId == null) {
			return super.normalize(uri);
		}

		URI cacheURI = service.findResourceURIByFileId(sourceId);

		if (cacheURI != null) {
			String fragment = null;
			if ((fragment = uri.fragment()) != null) {
				cacheURI = cacheURI.appendFragment(fragment);
			}

			return super.normalize(cacheURI);
		}
		return super.normalize(uri);
	}
}
