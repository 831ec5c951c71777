/*
 * Builds URI fragments that carry file metadata, and reads them back. generateFragment adds a
 * suffix between two '?' marks to an EMF fragment; the suffix holds fileId, type and name pairs
 * joined by '$'. On load, IndyURIHandler spots fragments that end with '?' and asks the cache
 * service for a replacement URI. On save, it rewrites URIs whose fragment holds a fileId to a
 * placeholder "resource" URI that keeps only the extension and the fragment. IndyResource is the
 * contract a resource must meet so that generateFragment can read its file id and store it.
 */
package com.drarara.xdi.designer.core.models;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.EMFResourceUtil;
import com.drarara.xdi.designer.core.utils.IntrospectionUtils;
import com.drarara.xdi.designer.core.utils.URIUtils;

import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.URIHandlerImpl;

public final class IndyResourceUtil {

	public static class IndyURIHandler extends URIHandlerImpl {

		ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
		
		@Override
		public URI deresolve(URI uri) {
			// A fileId in the fragment is enough to find the target again, so the path is dropped.
			// URIs with scheme "udf" still go through the default relative deresolution.
			if (uri.fragment().contains("fileId")) {
				URI resourceUri = URI.createURI("resource");
				if ("udf".equals(uri.scheme())) {
					return super.deresolve(uri);
				} else {
					return resourceUri.appendFileExtension(uri.fileExtension()).appendFragment(uri.fragment());
				}
			} else {
				// Without a fileId, the default relative deresolution keeps the target file.
				return super.deresolve(uri);
			}
		}

		@Override
		public URI resolve(URI uri) {
			String fragment = uri.fragment();
			// If the cache service returns null, the original URI is kept unchanged instead of
			// being deresolved.
			if ((fragment != null) && (this.matches(fragment))) {
				URI newUri = this.resolve(fragment);
				return newUri != null ? newUri : uri;
			} else {
				return super.resolve(uri);
			}
		}

		protected URI resolve(String fragment) {
			return cacheService.resolve(fragment);
		}

		public boolean matches(String fragment) {
			// endsWith("?") already implies contains("?"), so any fragment ending in '?' matches,
			// for example "X1?fileId=F?" or even a lone "?".
			if (fragment.contains("?") && fragment.endsWith("?")) {
				return true;
			} else {
				return false;
			}
		}
	}

	public interface IndyResource extends Resource {

		public abstract String getId();

		public abstract void setId(String id);

		public abstract Map<String, EObject> getIntrinsicIDToEObjectMap();

		public abstract void setIntrinsicIDToEObjectMap(Map<String, EObject> m);

		public abstract Map<? extends Object, ? extends Object> getDefaultSaveOptions();

	}

	/**
	 * Remplacement de la méthode {@link XMLResourceImpl#getURIFragment(EObject)}
	 * 
	 * 
	 * @param DETACHED_EOBJECT_TO_ID_MAP
	 * @param resource
	 * @param baseFragment
	 * @param eObject
	 * 
	 * @return L'identifiant à utiliser pour la ressource. Notamment pour la
	 *         protéger lors du déplacement du fichier dans une arborescence.
	 */
	public static String generateFragment(
			Map<EObject, String> DETACHED_EOBJECT_TO_ID_MAP,
			IndyResource resource, String baseFragment, EObject eObject) {

		// A fragment that starts with "//@" is a positional path. It is replaced by the object's
		// id from the detached-object map when one exists, so the reference survives reordering.
		String fragment = new String(baseFragment);
		if (fragment.startsWith("//@")) {
			String id = DETACHED_EOBJECT_TO_ID_MAP.get(eObject);
			if (id != null) {
				fragment = id;
			}
		}

		String params = "";

		String fileId = resource.getId();
		

		// When the resource has no id yet, the first id is computed and stored on the resource, so
		// later calls reuse it. The warning is logged only if the id is still null and the
		// resource is already loaded.
		if (fileId != null) {
			params = "fileId=" + fileId;
		} else {
			resource.setId(EMFResourceUtil.getFirstId(resource));
			fileId = resource.getId();
			if (fileId == null && resource.isLoaded()) {
				Logger.getLogger(IndyResourceUtil.class.getName()).warning(
						"Impossible de trouver l'identifiant fichier dans le cache"
						+ " fragment:" + fragment
						+ " fichier :" + resource.getURI());
			}else if (fileId != null) {
				params = "fileId=" + fileId;
			}
		}

		if (resource.getURI() != null && resource.getURI().fileExtension() != null) {
			String type = "type=" + resource.getURI().fileExtension();
			
			if (params.length() > 0) {
				params = params + "$" + type;
			} else {
				params = type;
			}
		}

		// The getName value is added only when it is a String; null or non-String results add no
		// name pair.
		Object nameValue = IntrospectionUtils.getMethod(eObject, "getName");
		if (nameValue instanceof String) {
			String name = "name=" + nameValue;

			if (params.length() > 0) {
				params = params + "$" + name;
			} else {
				params = name;
			}
		}
			
		// Example: fileId "F", extension "md" and name "Load" give "fileId=F$type=md$name=Load".
		// The result is fragment + "?" + the normalized, encoded params + "?". With no params, the
		// fragment is returned as is.
		if (params.length() > 0) {
			fragment = fragment + "?"
					+ URI.encodeFragment(URIUtils.normalizeResourceFragment(params), false) + "?";
		}

		return fragment;
	}

}
