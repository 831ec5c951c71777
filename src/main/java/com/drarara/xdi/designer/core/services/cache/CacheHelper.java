/*
 * Reads element information out of EMF URI fragments shaped as id?key=value: the part before '?'
 * is the element ID, and keyed values such as fileId, name and type sit in the query after it. The
 * EObject overloads first take the proxy URI of an unresolved proxy, or else the object's URI from
 * EcoreUtil, then apply the same fragment parsing; a null object, URI or fragment yields null.
 */
package com.drarara.xdi.designer.core.services.cache;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CacheHelper {
	public static String extractEltInfo(String fragment, String info) {
		if (fragment != null && fragment.contains("?") && fragment.contains(info)) {
			// The query runs from just after the first '?' to one character before the end, so the
			// fragment's final character is always dropped; e.g. "e1?fileId=abc$name=n1]" gives
			// the query "fileId=abc$name=n1".
			String query = fragment.substring(fragment.indexOf("?") + 1, fragment.length() - 1);

			if (query.contains(info + "=")) {
				// Takes the text after the first "info=" occurrence; for fileId in the example
				// that is "abc$name=n1", which the next step cuts at '$' to "abc" before
				// URI-decoding.
				String retour = query.substring(query.indexOf(info + "=") + info.length() + 1);
				// on se restreint à la requête propre à l'élément si l'URI est une URI de serialization de TIS.
				retour = retour.indexOf("$") > -1 ? retour.substring(0, retour.indexOf("$")) : retour;

				// cas particulier des noeuds de serialization de TIS top_level="true"
				if (retour.indexOf("=") > -1) {
					retour = retour.substring(0, retour.indexOf("="));
				}
				return URI.decode(retour);
			}
		}
		return null;
	}

	public static String extractEltName(String fragment) {
		return extractEltInfo(fragment, "name");
	}

	public static String extractFileID(String fragment) {
		if (fragment != null) {
			if (fragment.contains("?")) {
				return extractEltInfo(fragment, "fileId");
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the fragment up to '?', or the whole fragment when it has no query.
	 */
	public static String extractEltID(EObject obj) {
		URI uri = null;
		if (obj != null) {
			if (obj.eIsProxy()) {
				uri = ((InternalEObject) obj).eProxyURI();
			} else {
				uri = EcoreUtil.getURI(obj);
			}
			if (uri != null) {
				String fragment = uri.fragment();
				if (fragment != null) {
					if (fragment.contains("?")) {
						return fragment.substring(0, fragment.indexOf("?"));
					}
					return fragment;
				}
			}
		}
		return null;
	}

	public static String extractEltType(String fragment) {
		return extractEltInfo(fragment, "type");
	}

	public static String getURIFragment(EObject obj) {
		URI uri = null;
		if (obj != null) {
			if (obj.eIsProxy()) {
				uri = ((InternalEObject) obj).eProxyURI();
			} else {
				uri = EcoreUtil.getURI(obj);
			}
			if (uri != null) {
				return uri.fragment();
			}
		}
		return null;
	}

	public static String extractEltID(String fragment) {
		if (fragment != null) {
			if (fragment.contains("?")) {
				return fragment.substring(0, fragment.indexOf("?"));
			}
			return fragment;
		}
		return null;

	}

	public static String extractFileID(EObject obj) {
		URI uri = null;
		if (obj != null) {
			if (obj.eIsProxy()) {
				uri = ((InternalEObject) obj).eProxyURI();
			} else {
				uri = EcoreUtil.getURI(obj);
			}
			if (uri != null) {
				String fragment = uri.fragment();
				if (fragment != null) {
					return extractFileID(fragment);
				}
			}
		}
		return null;

	}

	public static String extractEltName(EObject obj) {
		URI uri = null;
		if (obj != null) {
			if (obj.eIsProxy()) {
				uri = ((InternalEObject) obj).eProxyURI();
			} else {
				uri = EcoreUtil.getURI(obj);
			}
			if (uri != null) {
				String fragment = uri.fragment();
				if (fragment != null) {
					return extractEltName(fragment);
				}
			}
		}
		return null;
	}
}
