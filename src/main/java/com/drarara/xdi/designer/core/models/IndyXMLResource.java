/*
 * An XML resource that records its file id after each load, taking it from the first id in its
 * contents. It uses the same IndyURIHandler for both loading and saving, and can reject duplicate
 * ID attribute values while parsing. It adds generateFragment metadata to URI fragments:
 * getURIFragment does so only for objects the indexation extension accepts, while
 * getExternalURIFragment does so always. reinitAllId gives every contained object a new id and
 * returns a map from old ids to new ones.
 */
package com.drarara.xdi.designer.core.models;

import com.drarara.xdi.designer.core.indexation.IndexationRegisterExtension;
import com.drarara.xdi.designer.core.utils.EMFResourceUtil;
import com.drarara.xdi.designer.core.utils.IntrospectionUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.BasicResourceHandler;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLMapImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.xml.sax.helpers.DefaultHandler;

public class IndyXMLResource extends XMLResourceImpl implements IndyResourceUtil.IndyResource {

	/**
	 * Encoding des fichiers du modèle.
	 */
	public static final String MODEL_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * This field is set by the postLoad handler and by generateFragment through setId. getId reads
	 * it.
	 */
	String id;

	public static class IndyXMLHandler extends SAXXMLHandler {

		boolean checkDuplicateIds = false;
		/**
		 * Holds the ID values seen so far by this handler instance, so duplicates are found across
		 * the whole parsed document.
		 */
		Set<String> ids = new HashSet<String>();

		public IndyXMLHandler(XMLResource xmiResource, XMLHelper helper,
				Map<?, ?> options) {
			super(xmiResource, helper, options);
			// The option must be the Boolean.TRUE instance; any other value leaves the duplicate
			// check off.
			if (options.get("com.indy.emf.uri.resource.load.detectDuplicateId") == Boolean.TRUE) {
				checkDuplicateIds = true;
			}
		}

		@Override
		protected void setFeatureValue(EObject object,
				EStructuralFeature feature, Object value, int position) {
			// Only String values set on the class's ID attribute are checked. After an error is
			// reported, the value is still set, so parsing goes on.
			if (checkDuplicateIds && (value instanceof String)
					&& (object.eClass().getEIDAttribute() == feature)) {
				// Déclenches une erreur si l'id existe déjà.
				if (!ids.add((String) value)) {
					error(new ModelWithDuplicateIdException(
							String.format(
									Messages.IndyXMLResource_duplicateIdErrorMessage,
									value), this.getLocation(),
									this.getLineNumber(), this.getColumnNumber()));
				}
			}

			super.setFeatureValue(object, feature, value, position);
		}

	}

	/**
	 * There is one handler per resource, and it is registered in both the load options and the
	 * save options by the constructor.
	 */
	private IndyResourceUtil.IndyURIHandler uriHandler = new IndyResourceUtil.IndyURIHandler();

	/**
	 * reinitialise tous les identifiants du type <xxx id="xxx" dans un
	 * EObject
	 * 
	 * @param rootMainId
	 */
	public Map<String, String> reinitAllId(String rootMainId,
			Map<String, String> oldIdtoNewId) {
		Map<String, String> result = new HashMap<String, String>();

		// The contents are copied into a list first, so that changing ids does not happen while
		// the tree iterator is still walking.
		List<EObject> list = new ArrayList<EObject>();
		for (TreeIterator<EObject> it = this.getAllContents(); it.hasNext();)
			list.add(it.next());
		for (EObject obj : list) {
			if (useUUIDs()) {
				String oldId = this.getID(obj);
				String newId = EcoreUtil.generateUUID();
				// The first child of the first root gets a derived id. In a ".proc" file,
				// rootMainId "M1" gives "M1-proc"; in a ".md" file it gives "M1-flow".
				// getContents().get(0) is reached only when the list is non-empty, so a root
				// exists.
				if (rootMainId != null
						&& !this.getContents().get(0).eContents().isEmpty()
						&& obj == this.getContents().get(0)
								.eContents().get(0)) {
					String uriS = this.getURI().toString();
					if (uriS.endsWith(".proc")) {
						newId = rootMainId + "-proc";
					} else if (uriS.endsWith(".md")) {
						newId = rootMainId + "-flow";
					}
				}
				// Notifications are turned off while the id changes, so listeners do not react to
				// the change. The previous delivery flag is restored in finally, even if setting
				// the id fails.
				boolean deliver = obj.eDeliver();
				try {
					obj.eSetDeliver(false);
					this.setID(obj, newId, oldIdtoNewId);
				} finally {
					obj.eSetDeliver(deliver);
				}
				result.put(oldId, newId);
			} else {
				// Without UUIDs, the id is read and written by reflection. Objects whose getId
				// returns null are skipped.
				Object oldId = IntrospectionUtils.getMethod(obj, "getId");
				if (oldId != null) {
					String newId = null;
					if (rootMainId != null
							&& !this.getContents().get(0).eContents().isEmpty()
							&& obj == this.getContents().get(0)
									.eContents().get(0)) {
						String uriS = this.getURI().toString();
						if (uriS.endsWith(".proc")) {
							newId = rootMainId + "-proc";
						} else if (uriS.endsWith(".md")) {
							// In a "-ref-" .md file, an old id "abc-Stage-7" with rootMainId "M1"
							// becomes "M1-Stage-7", which keeps the stage suffix.
							if (this.getURI().lastSegment().contains("-ref-")
									&& ((String) oldId).contains("-Stage-")) {
								String suffix = ((String) oldId).substring(
										((String) oldId).indexOf("-Stage-"), ((String) oldId).length());
								newId = rootMainId + suffix;
							} else {
								newId = rootMainId + "-flow";
							}
						}
					}
					if (newId == null) {
						newId = EcoreUtil.generateUUID();
					}
					boolean deliver = obj.eDeliver();
					try {
						obj.eSetDeliver(false);
						IntrospectionUtils.setMethod(obj, "setId", newId);
						// The id is read back after the setter runs, so the map records the value
						// the object actually holds.
						Object newIdRet = IntrospectionUtils.getMethod(obj, "getId");
						result.put((String) oldId, (String) newIdRet);
					} finally {
						obj.eSetDeliver(deliver);

					}
				}
			}

		}

		return result;

	}

	protected void setID(EObject obj, String newId,
			Map<String, String> oldIdToNewId) {
		// Delegates to the single-argument setID, which updates the resource's EObject-to-ID and
		// ID-to-EObject maps.
		this.setID(obj, newId);

	}

	public IndyXMLResource(URI uri) {
		super(uri);
		// A TreeMap keeps the intrinsic ids sorted.
		this.setIntrinsicIDToEObjectMap(new TreeMap<String, EObject>());

		getDefaultLoadOptions().put(XMLResource.OPTION_URI_HANDLER, uriHandler);
		getDefaultSaveOptions().put(XMLResource.OPTION_URI_HANDLER, uriHandler);

		final Resource res = this;

		getDefaultLoadOptions().put(
				XMLResource.OPTION_RESOURCE_HANDLER,
				new BasicResourceHandler() {
					@Override
					public void postLoad(XMLResource resource,
							InputStream inputStream, Map<?, ?> options) {
						// The id is taken after every load, so a reload replaces any id set
						// earlier.
						id = EMFResourceUtil.getFirstId(res);
					}
				});
		
		// In UUID mode, an XMLMap names "id" as the ID attribute, so loaded "id" values feed the
		// resource's ID maps.
		if (useUUIDs()){
			XMLMap map = new XMLMapImpl();
			map.setIDAttributeName("id");
			getDefaultLoadOptions().put(XMLResource.OPTION_XML_MAP, map);
		}
		
	}

	@Override
	protected XMLLoad createXMLLoad() {
		// Replaces the default SAX handler with IndyXMLHandler, so the duplicate-id check applies
		// during loading.
		return new XMLLoadImpl(createXMLHelper()) {
			@Override
			protected DefaultHandler makeDefaultHandler() {
				return new IndyXMLHandler(resource, helper, options);
			}
		};
	}

	@Override
	public Map<EObject, String> getEObjectToIDMap() {
		return super.getEObjectToIDMap();
	}

	@Override
	public String getURIFragment(EObject eObject) {
		String fragment = super.getURIFragment(eObject);

		// Objects the indexation extension does not accept keep the plain EMF fragment.
		if (IndexationRegisterExtension.EXTENSION_MANAGER.isAvailableSource(
				this, eObject)) {
			fragment = IndyResourceUtil.generateFragment(
					DETACHED_EOBJECT_TO_ID_MAP, this, fragment, eObject);
		}

		return fragment;
	}

	@Override
	public EObject getEObject(String uriFragment) {
		return super.getEObject(uriFragment);
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	protected URIConverter getURIConverter() {

		getURI().isPlatformPlugin();

		return super.getURIConverter();
	}

	@Override
	protected void doUnload() {
		super.doUnload();
		// Clears the intrinsic ID map after the base unload, so stale id lookups do not outlive
		// the contents.
		if (getIntrinsicIDToEObjectMap() != null) {
			getIntrinsicIDToEObjectMap().clear();
		}
	}

	/**
	 * Unlike getURIFragment, this always adds the metadata, whatever the indexation extension
	 * says.
	 */
	public String getExternalURIFragment(EObject eObject) {
		String fragment = super.getURIFragment(eObject);

		fragment = IndyResourceUtil.generateFragment(
				DETACHED_EOBJECT_TO_ID_MAP, this, fragment, eObject);

		return fragment;
	}

}
