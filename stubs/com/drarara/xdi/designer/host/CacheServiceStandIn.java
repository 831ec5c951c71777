/*
 * Stand-in for the designer's cache service, which indexes the models of the workspace and of the
 * environment. It knows the models that are handed to it through enableResources (a URI per file
 * id). Only the members that the plug-in calls do anything; the others throw
 * UnsupportedOperationException.
 */
package com.drarara.xdi.designer.host;

import com.drarara.xdi.designer.core.indexation.IMdTechRegistry;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;
import com.drarara.xdi.designer.core.services.cache.ICacheState;
import com.drarara.xdi.designer.core.services.cache.IDependencyHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.util.URI;

public class CacheServiceStandIn implements ICacheService {

	/** The model URIs, without fragment, per file id. */
	private final Map<String, URI> uriById = new ConcurrentHashMap<>();

	/** The file ids per model URI. */
	private final Map<URI, String> idByURI = new ConcurrentHashMap<>();

	private final List<ICacheServiceListener> listeners = new CopyOnWriteArrayList<>();

	private volatile boolean init = false;

	@Override
	public void enableResources(Map<String, URI> localURI) {
		localURI.forEach((id, uri) -> {
			URI old = uriById.put(id, uri.trimFragment());
			if (old != null) {
				idByURI.remove(old);
			}
			idByURI.put(uri.trimFragment(), id);
		});
	}

	/** Tells the listeners on the first call, or on each call asking for it, then is initialized. */
	@Override
	public void init(boolean b) {
		synchronized (this) {
			if (init && !b) {
				return;
			}
			init = true;
		}
		for (ICacheServiceListener l : listeners) {
			l.handleCacheInitializing();
		}
		for (ICacheServiceListener l : listeners) {
			l.handleCacheInitialized();
		}
	}

	@Override
	public boolean isInit() {
		return init;
	}

	@Override
	public void addCacheServiceListener(ICacheServiceListener cacheServiceListener) {
		listeners.add(cacheServiceListener);
	}

	@Override
	public void removeCacheServiceListener(ICacheServiceListener cacheServiceListener) {
		listeners.remove(cacheServiceListener);
	}

	/** The id registered for the URI without its fragment, else the file id in the fragment. */
	@Override
	public String getSourceId(URI uri) {
		String id = idByURI.get(uri.trimFragment());
		return id != null ? id : CacheHelper.extractFileID(uri.fragment());
	}

	@Override
	public URI findResourceURIByFileId(String id) {
		return id == null ? null : uriById.get(id);
	}

	/** The registered models' ids and URIs. */
	Map<String, URI> getResources() {
		return uriById;
	}

	@Override
	public void addEventListener(ICacheSourceEventListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeEventListener(ICacheSourceEventListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<URI> getAllResources() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<URI> listNonTemplatesProcesses() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<URI> findResourceURI(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<URI> getSourceWithCrossReferences() {
		throw new UnsupportedOperationException();
	}

	@Override
	public URI getResourceURIByFileId(String id) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public SourceState getSourceState(URI uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSourceDuplicate(URI uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<URI, MissingCrossReferenceInfo> computeMissingCrossReferenceInfo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IDependencyHelper getDependencyHelper() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IMdTechRegistry getMdTechRegistry() {
		throw new UnsupportedOperationException();
	}

	@Override
	public URI resolve(String pathOrURI) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<URI> getReferencedResources(URI uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getEltName(String subType, String eltId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getEltLevelCode(String levelCode, String eltId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<URI, List<URI>> getDuplicatedResources() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Statistics getStatistics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addUpdateTask(String id, Runnable task) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeUpdateTask(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ICacheState getCacheState() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean saveCache() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getTimeStamp() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSynchronized(URI res) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void enableTrigger(boolean enable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, String> generateResourcePathPerId(boolean toTmp) {
		throw new UnsupportedOperationException();
	}
}
