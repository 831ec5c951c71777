/*
 * Registry of ReferencableObject items that replaces the base matcher search with its own. Both
 * the public find(matcher) and the overridden findRegistryItem(matcher) walk the base content map
 * under the map's lock and choose, per matcher type, whether to test the whole item or only its
 * registration key. find builds a typed list and findRegistryItem an untyped one. The constructor
 * attaches a logging listener that shows each key's provider file id.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.ReferencableObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegistryReferencableObject extends AbstractRegistry<ReferencableObject> {


	public RegistryReferencableObject() {
		IRegistryService.IRegistryItemEventListener listener = new RegistryLoggerListener(
				RegistryReferencableObject.class.getName()) {

			@Override
			protected String format(IRegistryService.IRegistryKey key) {
				// Keys must be ReferencableObjectKey; file id f1 logs as "from FileID=f1".
				return "from FileID="+ ((ReferencableObject.ReferencableObjectKey) key).getProviderFileID(); //$NON-NLS-1$
			}

		};
		addRegistryItemEventListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey)
	 */
	@Override
	public ReferencableObject find(IRegistryService.IRegistryKey key) {
		// Calls the base single-key lookup explicitly; only the matcher variant is overridden in
		// this class.
		return (ReferencableObject)super.findRegistryItem(key);

	}


	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistry#find(com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher)
	 */
	@Override
	public List<ReferencableObject> find(IRegistryService.IRegistryMatcher matcher) {
		List<ReferencableObject> l = new ArrayList<ReferencableObject>();
		Map<IRegistryService.IRegistryKey, IRegistryService.RegistryItem> map = getContentMap();
		// The loop runs while holding the map's own monitor, so writers that lock the same object
		// cannot change the values view mid-iteration.
		synchronized (map) {
			Iterator<IRegistryService.RegistryItem> iterator = map.values().iterator();
			while (iterator.hasNext()) {
				IRegistryService.RegistryItem u = iterator.next();
				// a type matcher is applied to the item itself, other matchers to its key
				if( matcher instanceof ReferencableObject.DefTypeMatcher){
					if (matcher.match(u)) {
						// Each item is cast as it is added, so the returned list holds only
						// ReferencableObject instances; any other item in the map would throw
						// ClassCastException.
						l.add((ReferencableObject) u);
					}
				}
				else{
					if (matcher.match(u.getRegistrationKey())) {
						l.add((ReferencableObject) u);
					}
				}
			}
			// A fresh ArrayList is returned, empty when nothing matches, so callers can change it
			// without touching the registry.
			return l;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class getRegistredClass() {
		return ReferencableObject.class;
	}

	/**
	 * Overrides the base matcher search so that lookups through findRegistryItem(matcher) follow
	 * the same type-matcher rule as find; it differs from find only in leaving items uncast.
	 */
	@Override
			protected List<IRegistryService.RegistryItem> findRegistryItem(IRegistryService.IRegistryMatcher matcher) {
	List<IRegistryService.RegistryItem> l = new ArrayList<IRegistryService.RegistryItem>();
		Map<IRegistryService.IRegistryKey, IRegistryService.RegistryItem> map = getContentMap();
		synchronized (map) {
			Iterator<IRegistryService.RegistryItem> iterator = map.values().iterator();
			while (iterator.hasNext()) {
				IRegistryService.RegistryItem u = iterator.next();
				// a type matcher is applied to the item itself, other matchers to its key
				if( matcher instanceof ReferencableObject.DefTypeMatcher){
					if (matcher.match(u)) {
						l.add(u);
					}
				}
				else{
					if (matcher.match(u.getRegistrationKey())) {
						l.add(u);
					}
				}
			}
			return l;
		}
	}
}
