package com.drarara.xdi.designer.core.services;

import com.drarara.xdi.designer.core.indexation.IMdTechRegistry;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent;
import com.drarara.xdi.designer.core.services.cache.ICacheState;
import com.drarara.xdi.designer.core.services.cache.IDependencyHelper;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;

/**
 * 
 * The {@link ICacheService} is the main cache in charge of keeping synchronized
 * all the data mdi.xml for a given workspace.
 * <p>
 * 
 */
public interface ICacheService {

	/**
	 * String constant usable as a job family, so mapping build jobs can be grouped under one
	 * value.
	 */
	public final String MAPPING_BUILD_JOB_FAMILY = "MAPPING_BUILD_JOB_FAMILY";
	/**
	 * Interface constant inlined by the compiler into callers, so changing it needs those callers
	 * rebuilt.
	 */
	String CURRENT_INTERNAL_VERSION = "4.5";
	/**
	 * Created once, when the interface is initialized. It holds that instant and is shared by
	 * every user, so it never advances.
	 */
	XMLCalendar calendar = new XMLCalendar(new Date(), (short) 0);

	/**
	 * Inits the cache service (and all the dependant services) if not already
	 * initialized
	 * 
	 * @param b
	 *            if {@code true}, cache data will be fully rebuild
	 */
	void init(boolean b);

	/**
	 * Adds a listener of events generated on cache initialization
	 * 
	 * @param cacheServiceListener
	 */
	void addCacheServiceListener(ICacheServiceListener cacheServiceListener);

	/**
	 * Removes a listener of events generated on cache initialization
	 * 
	 * @param cacheServiceListener
	 */
	void removeCacheServiceListener(ICacheServiceListener cacheServiceListener);

	/**
	 * Returns the attributed id for a given {@link URI}
	 * 
	 * @param uri
	 * @return
	 */
	String getSourceId(URI uri);

	/**
	 * Adds a listener of {@link CacheSourceEvent}.Listener will be called on
	 * the thread that resolves the changes in md.xml contents
	 * 
	 * @param listener
	 * 
	 */
	void addEventListener(ICacheSourceEventListener listener);

	/**
	 * Removes a listener of {@link CacheSourceEvent}.
	 * 
	 * 
	 * @param listener
	 */
	void removeEventListener(ICacheSourceEventListener listener);

	/**
	 * 
	 * Returns the {@link URI} of the {@link Resource} with the given attribuded
	 * id
	 * 
	 * @param id
	 * @return
	 */
	URI findResourceURIByFileId(String id);

	/**
	 * Returns the list of {@link URI} of all {@link Resource} in the
	 * {@link ResourceSet}
	 * 
	 * @return
	 */
	Collection<URI> getAllResources();

	/**
	 * @return the list of all mdi.xml contains NON template processes
	 */
	Collection<URI> listNonTemplatesProcesses();

	/**
	 * 
	 * Returns the {@link List} of {@link URI} of the {@link Resource} with the
	 * given attributed id
	 * 
	 * @param id
	 * @return
	 */
	List<URI> findResourceURI(String id);

	/**
	 * @return the {@link List} of {@link URI} of the {@link Resource} that have
	 *         at least one CrossReference
	 */
	List<URI> getSourceWithCrossReferences();

	/**
	 * Returns the {@link URI} of the {@link Resource} with the given attributed
	 * id. If several resources have the same id an exception have been thrown.
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	URI getResourceURIByFileId(String id) throws Exception;

	/**
	 * Returns the state of the cache (up to date/ duplicate id...)
	 * 
	 * @param uri
	 *            the URI of the resource
	 * @return the state of the resource
	 */
	SourceState getSourceState(URI uri);

	/**
	 * @param uri
	 * @return whether the resource is a duplicate of another one
	 */
	boolean isSourceDuplicate(URI uri);

	/**
	 * @return whether the cache is initialized
	 */
	boolean isInit();

	/**
	 * Returns all the mendatory brokens requirement (root is the id of the
	 * mdi.xml). It is not guaranteed to be exhaustive if the target mdi.xml
	 * references files that have import error themselves
	 * 
	 * @return
	 */
	Map<URI, MissingCrossReferenceInfo> computeMissingCrossReferenceInfo();

	/**
	 * handleCacheInitializing is called when initialization actually starts, and
	 * handleCacheInitialized is called once it is done.
	 */
	public static interface ICacheServiceListener {
		/**
		 * when initialization actually starts
		 */
		void handleCacheInitializing();

		/**
		 * when initialization done
		 */
		void handleCacheInitialized();
	}

	/**
	 * handleEvent may throw a checked exception, so callers that dispatch events must catch it.
	 */
	public static interface ICacheSourceEventListener {

		/**
		 * Notify a source event
		 * 
		 * @throws Exception
		 */
		void handleEvent(
				com.drarara.xdi.designer.core.services.cache.CacheSourceEvent event)
				throws Exception;
	}

	/**
	 * Receives the single source events and also one call when a batch of updates has been
	 * reported.
	 */
	public static interface IBatchedListener extends ICacheSourceEventListener {
		/**
		 * Tells that several updates have been reported.
		 */
		void handBatchedEvents();
	}

	/**
	 * Describes one broken cross-reference: a message, the attribute id, and the file location of
	 * the broken id when one exists.
	 */
	public static interface MissingCrossReferenceInfo {

		String getMessage();

		String getAttributeId();

		/**
		 * @return the fileUri of the brokenId if there is such one
		 */
		String getLocation();
	}

	/**
	 * Handler of the errors raised on cache inconsistencies
	 */
	public static interface ICacheInconsistencyErrorHandler {
		/**
		 * Receives the inconsistency as an IStatus rather than as an exception.
		 */
		void handleError(IStatus status);
	}

	/**
	 * State of the resource
	 */
	public interface SourceState {
		/** When a UDF is active its the id of ite file its set in file remark. */
		/** When a UDF is disabled its ids are sets in file remark. */

		public static final String REMARK_UDF_ACTIVE_FILE_ID = "com.indy.emf.uri.remark.udfActiveId";

		/**
		 * Remark key; the matching remark value holds the file ids of a disabled UDF.
		 */
		public static final String REMARK_UDF_DISABLED_FILE_IDS = "com.indy.emf.uri.remark.udfDisabledId";

		/**
		 * @return Get a portable remark, usable acros updates.
		 */
		public String getRemark(String key);

		/**
		 * @return true if the md.xml is in sync with the file.
		 */
		public boolean isSync();

		/**
		 * @return the model cannot be open (works only with text version)
		 */
		public boolean isInvalidXML();

		/**
		 * Internal version the cached resource was recorded with, as a string.
		 */
		public String getInternalVersion();

		/**
		 * @return The resource still exist on the file system.
		 */
		public boolean sourceExists();

		/**
		 * @return the model may be built
		 */
		public boolean mayBeBuilt();

		/**
		 * @return the model is built
		 */
		public boolean isBuilt();

		/**
		 * @return it overrides at least one model
		 */
		public boolean isOverridde();

		/**
		 * Last modification time as a long, while getDateFile gives the file date as a calendar.
		 */
		public long getLastModified();

		/**
		 * Separate from isDuplicate; getDuplicates lists the resources that define the same id.
		 */
		public boolean hasDuplicate();

		public boolean isDuplicate();

		/**
		 * @return has broken cross-references
		 */
		boolean isMissingCrossReference();

		/**
		 * @return has broken requirement such as missing udf... Its a not
		 *         broken requirement if its absent
		 */
		boolean hasBrokenRequirements();

		/**
		 * Get the id of the cached resource, regardless of the existence of the
		 * source or the validity of the content.
		 * 
		 * @return the id is always the id of the resource
		 */
		String getSourceId();

		/**
		 * return the date of the last attempt to build the reference mdxml It
		 * is not updated if the resource is not up to date (outdated mdxml) It
		 * may have been generated to a different source and thus it may not be
		 * correct indication to know if the mdxml has to be built again
		 * 
		 * @return may be null if the reference doesn't exist of if there are
		 *         concurrence
		 */
		XMLGregorianCalendar getLastBuildAttempt();

		/**
		 * may be null if the source is not yet parsed
		 * 
		 * @return
		 */
		XMLGregorianCalendar getLastScan();

		/**
		 * File Modification date
		 * 
		 * @return
		 */
		XMLGregorianCalendar getDateFile();

		/**
		 * @return the uris of the duplicate resources (that define the same ID)
		 */
		Collection<URI> getDuplicates();

	}

	/**
	 * 
	 * Helper interface that handles the monitoring of the {@link IFolder}.
	 * <p>
	 * This interface is used for model update in several situations:
	 * <p/>
	 * <li>During cache initialization (new or existing)</li>
	 * <p/>
	 * <li>When a Resource is replaced within the context of an
	 * update</li>
	 * 
	 */
	public interface IWorkspaceSynchronizer {

		/**
		 * Handles the addition of a {@link IResource} to the
		 * {@link IWorkspace}
		 * 
		 * @param file
		 *            added file
		 */
		void handleAddedFile(URI file);

		/**
		 * Handles the deletion of a {@link IResource}
		 * 
		 * @param file
		 */
		void handleDeletedFile(URI file);

		/**
		 * Handles the modification of a {@link IResource}
		 * 
		 * @param file
		 */
		void handleModifiedFile(URI file);

		/**
		 * Handles the move of a {@link IResource}. If the resource belongs to
		 * the cached {@link ResourceSet}, it will be renamed to match the new
		 * {@link IPath}.
		 * 
		 * @param oldPath
		 *            old position of the {@link IResource}
		 * @param newPath
		 *            new position of the {@link IResource}
		 */
		void handleMoveFile(URI oldPath, IPath newPath);

		/**
		 * Handles the replacement of a {@link Resource} by another one.
		 * 
		 * @param oldSource
		 *            old {@link Resource} identification
		 * @param newSource
		 *            new {@link Resource} identification
		 */
		void handleReplace(URI oldSource, URI newSource);

		/**
		 * Register a listener to the batched events
		 * 
		 * @param batchedEvents
		 */
		void addEventListener(ICacheSourceEventListener batchedEvents);

		/**
		 * Remove a listener to the batched events
		 * 
		 * @param batchedEvents
		 */
		void removeEventListener(ICacheSourceEventListener batchedEvents);

		/**
		 * Notify that a batch of updates is done. An event may be notified to
		 * the listeners
		 */
		void notifyBatch();
	}

	/**
	 * Statistics about the cache content
	 * 
	 */
	public interface Statistics {

		/**
		 * Amount of resources in the cache
		 */
		public long getResourcesNumber();

		/**
		 * Amount of elements in the cache
		 */
		public long getElementNumber();
	}

	/**
	 * Has no return value and no checked exception, so any outcome must be signalled at runtime.
	 */
	public interface ILicenseValidator {
		public void validateLicense();
	}

	/**
	 * Service that gather a full monitoring of all models indexed dependencies.
	 * It allows to get the invalidated model, that is a set of monitored models
	 * that will fails becaused of internal dependant models updates.
	 *
	 */
	public interface IDependenciesGraphAnalyzer {

		/**
		 * 
		 * @param modelIds
		 *            the models to register
		 * @return the URI of the models dependant of one of the given models or
		 *         the model themself
		 */
		public Map<String, URI> getRequiredModelsURI(Collection<String> modelIds);

		/**
		 * @param modelIds
		 * @return the URI of all the models that may be the ones for the
		 *         referenced ids.
		 */
		public Map<String, Collection<URI>> getPotentialModelURIForMissing(Collection<String> modelIds);

		/**
		 * @return the model ids that may be invalidated because of internal
		 *         dependant cache model changes
		 */
		public Collection<String> getInvalidatedModelsId();

		/**
		 * 
		 * @param modelIds
		 *            the models to monitor, with their required dependancies
		 */
		public void monitorModelsDependancies(Collection<String> modelIds);

	}

	/**
	 * Returns the dependency helper shared through this service.
	 */
	IDependencyHelper getDependencyHelper();

	/**
	 * Register file URIs with the cache service so it can resolve the sources
	 * to the file system.
	 * 
	 * @param localURI
	 *            the file URIs, per id
	 */
	public void enableResources(Map<String, URI> localURI);

	/**
	 * 
	 * @return the service gathering all registries services
	 */
	public IMdTechRegistry getMdTechRegistry();

	/**
	 * Resolve the path into an URI that eventually maps to a file
	 * 
	 * @param pathOrURI
	 *            may be a Path in the workspace or a well formed URI
	 * @return the URI eventually mapped onto its physical source
	 */
	public URI resolve(String pathOrURI);

	/**
	 * 
	 * @param uri
	 * @return The list of all the uris the given model needs
	 */
	List<URI> getReferencedResources(URI uri);

	/**
	 * From a levelCode and an eltId, returns the elt label and the level label.
	 * Can work with levelName or levelCode.
	 */
	public String getEltName(String subType, String eltId);
	
	/**
	 * From a levelCode and an eltId, returns the level label.
	 * Can work with levelName or levelCode.
	 */
	public String getEltLevelCode(String levelCode, String eltId);

	/**
	 * @return the true duplicated resources (having the same namespace and the
	 *         duplicate exists)
	 */
	Map<URI, List<URI>> getDuplicatedResources();

	/**
	 * @return statistics about the cache content
	 */
	public Statistics getStatistics();

	/**
	 * Adds a task to be ran on all sources and its resources.
	 * 
	 */
	public abstract void addUpdateTask(final String id, final Runnable task);

	/**
	 * Removes a task with the given id.
	 * 
	 * @param id
	 */
	public abstract void removeUpdateTask(String id);

	/**
	 * Returns the current state of the cache as an ICacheState.
	 */
	public ICacheState getCacheState();

	/**
	 * Persists all resources that require to be persisted.
	 * 
	 * @return true if a save has been done.
	 */
	public boolean saveCache();

	/**
	 * Returns the cache time stamp as a long.
	 */
	public long getTimeStamp();

	/**
	 * 
	 * @param res
	 * @return whether the model is synchronized with the file system
	 */
	boolean isSynchronized(URI res);

	/**
	 * 
	 * @param enable
	 *            whether the trigger is enabled
	 */
	void enableTrigger(boolean enable);

	/**
	 * Generate the paths of all resources, per resource id.
	 * 
	 * @param toTmp
	 *            if true, resources from tmp folders are mapped to the
	 *            corresponding original file
	 */
	Map<String, String> generateResourcePathPerId(boolean toTmp);
}
