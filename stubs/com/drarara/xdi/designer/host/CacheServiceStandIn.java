/*
 * Stand-in for the designer's cache service, which indexes the models of the workspace and of the
 * environment. It knows the models that are handed to it through enableResources (a URI per file
 * id) and reads their state off their files. No requirement models exist here, so no model has
 * broken requirements. Only the members that the plug-in calls do anything; the others throw
 * UnsupportedOperationException.
 */
package com.drarara.xdi.designer.host;

import com.drarara.xdi.designer.core.indexation.IMdTechRegistry;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IComponentService;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;
import com.drarara.xdi.designer.core.services.cache.ICacheState;
import com.drarara.xdi.designer.core.services.cache.IDependencyHelper;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CacheServiceStandIn implements ICacheService {

	/** The model URIs, without fragment, per file id. */
	private final Map<String, URI> uriById = new ConcurrentHashMap<>();

	/** The file ids per model URI. */
	private final Map<URI, String> idByURI = new ConcurrentHashMap<>();

	private final List<ICacheServiceListener> listeners = new CopyOnWriteArrayList<>();

	/** The files' modification times when they were registered or last refreshed. */
	private final Map<URI, Long> modificationTimes = new ConcurrentHashMap<>();

	private volatile boolean init = false;

	private final File workspace;

	public CacheServiceStandIn(File workspace) {
		this.workspace = workspace;
	}

	@Override
	public void enableResources(Map<String, URI> localURI) {
		localURI.forEach((id, uri) -> {
			URI old = uriById.put(id, uri.trimFragment());
			if (old != null) {
				idByURI.remove(old);
			}
			idByURI.put(uri.trimFragment(), id);
			refresh(uri);
		});
	}

	/** The file of a model: platform:/resource/P/... lies in the workspace folder P. */
	public File toFile(URI uri) {
		if (uri.isPlatformResource()) {
			return new File(workspace, uri.toPlatformString(true));
		}
		return uri.isFile() ? new File(uri.toFileString()) : null;
	}

	/** Takes the file's current state, as the designer does when its workspace is refreshed. */
	void refresh(URI uri) {
		File f = toFile(uri.trimFragment());
		if (f != null) {
			modificationTimes.put(uri.trimFragment(), f.lastModified());
		}
	}

	/** Loads the model: its first load error, and whether a reference stays unresolved. */
	private Object[] parse(URI uri) {
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		try {
			Resource r = resourceSet.getResource(uri, true);
			EcoreUtil.resolveAll(r);
			return new Object[] { null, !EcoreUtil.UnresolvedProxyCrossReferencer.find(r).isEmpty() };
		} catch (RuntimeException e) {
			Resource r = resourceSet.getResource(uri, false);
			return new Object[] { r.getErrors().isEmpty() ? null : r.getErrors().get(0), Boolean.FALSE };
		}
	}

	/** For a fragment carrying a registered file id, the model's URI with that fragment. */
	@Override
	public URI resolve(String pathOrURI) {
		URI uri = findResourceURIByFileId(CacheHelper.extractFileID(pathOrURI));
		return uri == null ? null : uri.appendFragment(pathOrURI);
	}

	/** Null for an unknown model, else the state read off its file. */
	@Override
	public SourceState getSourceState(URI uri) {
		URI model = uri.trimFragment();
		String id = idByURI.get(model);
		if (id == null) {
			return null;
		}
		File f = toFile(model);
		boolean exists = f != null && f.exists();
		boolean sync = exists && Long.valueOf(f.lastModified()).equals(modificationTimes.get(model));
		boolean missingReference = exists && (Boolean) parse(model)[1];
		return new State(id, exists, sync, missingReference);
	}

	/** The cache state; only its unparsed resources are read off the models' files. */
	@Override
	public ICacheState getCacheState() {
		return new CacheState();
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

	private class CacheState implements ICacheState {

		/** The registered models that exist and fail to load, with their first load error. */
		@Override
		public Map<URI, IUnparsedResourceInfo> getUnparsedResources() {
			Map<URI, IUnparsedResourceInfo> unparsed = new HashMap<>();
			for (URI model : uriById.values()) {
				File f = toFile(model);
				if (f != null && f.exists()) {
					Resource.Diagnostic error = (Resource.Diagnostic) parse(model)[0];
					if (error != null) {
						unparsed.put(model, new UnparsedResourceInfo(error));
					}
				}
			}
			return unparsed;
		}

		@Override
		public Map<URI, IUnparsedResourceInfo> getInvalidXMLResources() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Map<URI, IUnparsedResourceInfo> getXMLResourcesWithDuplicatedId() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<URI> getUnbuiltResources() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<URI> getOutdatedResources() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Map<URI, String> getFeatureNotFoundResource() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Map<URI, IComponentService.IComponent> getDiscardedByLicense() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Set<URI> getSourceWithBrokenRequirement() {
			throw new UnsupportedOperationException();
		}
	}

	private static class UnparsedResourceInfo implements ICacheState.IUnparsedResourceInfo {

		private final Resource.Diagnostic error;

		UnparsedResourceInfo(Resource.Diagnostic error) {
			this.error = error;
		}

		@Override
		public String getMessage() {
			return error.getMessage();
		}

		@Override
		public String getLocation() {
			return error.getLocation();
		}

		@Override
		public int getLine() {
			return error.getLine();
		}

		@Override
		public boolean isWarning() {
			return false;
		}

		@Override
		public String getMarkerType() {
			throw new UnsupportedOperationException();
		}
	}

	private static class State implements SourceState {

		private final String sourceId;

		private final boolean exists;

		private final boolean sync;

		private final boolean missingReference;

		State(String sourceId, boolean exists, boolean sync, boolean missingReference) {
			this.sourceId = sourceId;
			this.exists = exists;
			this.sync = sync;
			this.missingReference = missingReference;
		}

		@Override
		public String getSourceId() {
			return sourceId;
		}

		@Override
		public boolean sourceExists() {
			return exists;
		}

		@Override
		public boolean isSync() {
			return sync;
		}

		@Override
		public boolean isMissingCrossReference() {
			return missingReference;
		}

		/** No requirement models exist here. */
		@Override
		public boolean hasBrokenRequirements() {
			return false;
		}

		@Override
		public String getRemark(String key) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isInvalidXML() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getInternalVersion() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean mayBeBuilt() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isBuilt() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isOverridde() {
			throw new UnsupportedOperationException();
		}

		@Override
		public long getLastModified() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasDuplicate() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isDuplicate() {
			throw new UnsupportedOperationException();
		}

		@Override
		public XMLGregorianCalendar getLastBuildAttempt() {
			throw new UnsupportedOperationException();
		}

		@Override
		public XMLGregorianCalendar getLastScan() {
			throw new UnsupportedOperationException();
		}

		@Override
		public XMLGregorianCalendar getDateFile() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<URI> getDuplicates() {
			throw new UnsupportedOperationException();
		}
	}
}
