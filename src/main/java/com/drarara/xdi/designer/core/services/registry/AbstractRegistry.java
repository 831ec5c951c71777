/*
 * Keeps registry items of one kind indexed two ways: by registration key in contentMap and by
 * contributing file id in contentByResourceID, and registerFrom and unregisterFrom keep the two in
 * step. registerFrom compares a resource's freshly created items with that file's current ones,
 * fires one added, updated or removed event per item to item listeners, and then one batched event
 * if any item event fired. State carries across sessions through save and load of a per-class
 * file. When stored classes no longer deserialize, a background RegisterJob waits for the cache
 * service and replays registerFrom for every contributing file.
 */
package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.models.EMFResourceOptions;
import com.drarara.xdi.designer.core.models.InternalResourceURIConverter;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.ICacheService.ICacheServiceListener;
import com.drarara.xdi.designer.core.services.IRegistryContributionHelper;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistrationContribution;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryBatchEventListener;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryItemEventListener;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher;
import com.drarara.xdi.designer.core.services.IRegistryService.RegistryItem;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.MemoryMonitor;
import com.drarara.xdi.designer.core.utils.MutexSchedulingRule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.osgi.framework.FrameworkUtil;

public abstract class AbstractRegistry<T> implements IRegistry<T>{
	
	/**
	 * Selects which item-listener callback fireEvent invokes.
	 */
	private enum Event {
		DELETED_ITEM,
		ADDED_ITEM,
		UPDATED_ITEM
	} 
	
	
	/**
	 * One static instance is handed to every RegisterJob, so rebuild jobs of all registries are
	 * scheduled with the same rule object.
	 */
	private static final ISchedulingRule rule = new MutexSchedulingRule();
	
	/**
	 * Rebuilds this registry from the contributing resources listed by the cache service, for when
	 * the saved state could not be deserialized.
	 */
	class RegisterJob extends Job implements ICacheServiceListener{

		Class registryClass;
		ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
		IRegistryContributionHelper registryContributionHelper = E4InjectorHelper.getService(IRegistryContributionHelper.class);
		ResourceSet resourceSet;
		
		/**
		 * Creates the set lazily with a weak URI-to-resource map and load options set once. On
		 * later calls, if MemoryMonitor reports low memory, it unloads and drops every loaded
		 * resource but keeps the same set and its options.
		 */
		private ResourceSet getResourceSet(){
			if(resourceSet == null || MemoryMonitor.isMemoryLow(30)){
				if(resourceSet != null){
					for(Iterator<Resource> rs = resourceSet.getResources().iterator();rs.hasNext();){
						Resource r = rs.next();
						if(r != null && r.isLoaded()){
							r.unload();
							// Removing through the iterator avoids a
							// ConcurrentModificationException on the resource list.
							rs.remove();
						}
					}
					resourceSet.getResources().clear();
					System.gc();
				}
				else{
					resourceSet = new ResourceSetImpl();
					((ResourceSetImpl)resourceSet).setURIResourceMap(new WeakHashMap<URI, Resource>());
				    resourceSet.setURIConverter(new InternalResourceURIConverter(false));
				    resourceSet.getLoadOptions().put(EMFResourceOptions.LOAD_OPTION_NO_BATCH_VALIDATION, Boolean.TRUE);
				    resourceSet.getLoadOptions().put("com.indy.gmf.map.LOAD_OPTION_NO_MAP_REF_SYNC", Boolean.TRUE);
				    resourceSet.getLoadOptions().put("com.indy.gmf.map.LOAD_OPTION_NO_MAP_UPDATE", Boolean.TRUE);
				    resourceSet.getLoadOptions().put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE); 
				    resourceSet.getLoadOptions().put(XMLResource.OPTION_PROCESS_DANGLING_HREF, XMLResource.OPTION_PROCESS_DANGLING_HREF_RECORD);

				}
			}
			return resourceSet;
		}
		
		public RegisterJob(Class registryClass) {
			super("Rebuild Registry "+registryClass.getName());
			this.registryClass = registryClass;
			// Set before schedule so the rule applies to the first run.
			setRule(rule);
			// If the cache is ready, the job runs after 1000 ms. Otherwise it waits for
			// handleCacheInitialized, which schedules it after 100 ms.
			if(cacheService.isInit()) {
				schedule(1000);
			}else{
				cacheService.addCacheServiceListener(this);
			}
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			
			Collection<String> sourceIds = null;
			// The source ids are copied under the cache service's lock, so the loop below works on
			// a snapshot and never holds that lock while resources load.
			synchronized (cacheService) {
				sourceIds = new ArrayList<String>(registryContributionHelper.getSourceIdsContirbutingToRegistry(registryClass));		
			}
			for(String id : sourceIds){
				URI uri = cacheService.findResourceURIByFileId(id);
				// Cancellation is checked once per source id, so a cancel from
				// handleCacheInitializing stops the job between resources.
				if(monitor.isCanceled()){
					return Status.CANCEL_STATUS;
				}
				if(uri != null){
					try{
						Resource r = getResourceSet().getResource(uri, true);
						if(r instanceof IRegistrationContribution){

							registerFrom(id, (IRegistrationContribution)r);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			
			cacheService.removeCacheServiceListener(this);
			return Status.OK_STATUS;
		}

		@Override
		public void handleCacheInitialized() {
			// Called once initialization ends; the listener is removed so later initializations do
			// not reschedule this job.
			schedule(100);
			cacheService.removeCacheServiceListener(this);
		}

		@Override
		public void handleCacheInitializing() {
			// A cache rebuild that starts makes the pending or running pass stale, so it is
			// cancelled.
			this.cancel();
		}
	}
	
	private Collection<IRegistryItemEventListener> itemEventListeners = new CopyOnWriteArraySet<IRegistryItemEventListener>();
	private Collection<IRegistryBatchEventListener> batchEventListeners = new CopyOnWriteArraySet<IRegistryService.IRegistryBatchEventListener>();
	
	/**
	 * Per-file lists of items, the same objects as those held in contentMap; registerFrom replaces
	 * items in both maps together.
	 */
	private Map<String,List<RegistryItem>> contentByResourceID= new HashMap<String,List<RegistryItem>>();
	private Map<IRegistryKey,RegistryItem> contentMap= new HashMap<IRegistryKey,RegistryItem>();
	/**
	 * Set by fireEvent and cleared by fireBatchEvent, so one batched event covers all item events
	 * of a single register or unregister call.
	 */
	private volatile boolean eventOccured = false;

	private boolean isCacheInit = false;
	private RegisterJob registerJob = null;

	/**
	 * Called from getSaveFile during the superclass constructor, through load, so it must not rely
	 * on subclass fields.
	 */
	public abstract Class getRegistredClass();
	
	protected AbstractRegistry() {
		load();
	}
	
	/**
	 * Restores the items written by {@link #save()} and deletes the save file.
	 * If the stored classes are no longer compatible, a job rebuilds the registry
	 * from the contributing resources instead.
	 */
	protected void load() {
		File file = getSaveFile();
		try{
			if (file.exists()) {
				try (ObjectInputStream ois= new ObjectInputStream(
						new BufferedInputStream(new FileInputStream(file)))) {
					
					RegistryItem lastItem= null;
					Object o = ois.readObject();
					if (o instanceof Object[]) {
						for (Object element : (Object[])o) {
							lastItem= (RegistryItem) element;
							contentMap.put(lastItem.getRegistrationKey(), lastItem);
							List<RegistryItem> l = contentByResourceID.get(lastItem.getRegistrationKey().getProviderFileID());
							if(l == null){
								contentByResourceID.put(lastItem.getRegistrationKey().getProviderFileID(), l = new ArrayList<RegistryItem>());
							}
							l.add(lastItem);
						}
					}
					
				}catch(InvalidClassException ex){

					// Derives T from the direct superclass's type argument, which assumes the
					// subclass extends AbstractRegistry with a concrete class argument.
					final Class c = (Class)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
					registerJob = new RegisterJob(c);

				}
				catch(Exception e){
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING,"Something wrong occured while deserializing object", e);
				}
			}
		}
		finally {
			// The save file is deleted whether reading succeeded or failed, so a stored state is
			// read at most once.
			file.delete();
		}
	}
	
	/**
	 * Returns false, firing nothing, if the resource does not contribute to this registry's class.
	 * Example: current [A(k1), B(k2)], new [A2(k1) not equal to A, C(k3)]: A is dropped and A2
	 * queued for update, B is removed with a DELETED event, A2 is added with UPDATED, C with
	 * ADDED; the result is true.
	 */
	@Override
	public synchronized boolean registerFrom(String resourceFileId,IRegistrationContribution resource) throws Exception {
		
		if(!resource.getContributedRegistries().contains(getRegistredClass())){
			return false;
		}
		
		List<RegistryItem> currentItems = contentByResourceID.get(resourceFileId);
		List<Object> newItems = resource.createRegistryItemsFor(getRegistredClass());
		
		List<RegistryItem> toUnregisterFinally = new ArrayList<RegistryItem>();
		
		List<RegistryItem> toUpdate = new ArrayList<RegistryItem>();
		
		boolean contentChanged = false;
		
		if(currentItems != null){
			for(Iterator<RegistryItem> curIt = currentItems.iterator();curIt.hasNext();){
				RegistryItem item = curIt.next();
				boolean matched = false;
				boolean curItRemoved = false;
				// Each candidate consumed by a match is removed from newItems, which mutates the
				// list the resource returned, so only unmatched candidates are left for the add
				// loop.
				if(newItems != null){
					for(Iterator<Object> newIt = newItems.iterator(); newIt.hasNext();){
						RegistryItem candidate = (RegistryItem) newIt.next();
						if(item.getRegistrationKey().match(candidate.getRegistrationKey())){
							matched = true;		
							// An equal item stays in place and fires nothing.
							if(item.equals(candidate)){
								newIt.remove();
							}
							else{
								if(!curItRemoved){
									curIt.remove();
									curItRemoved = true;
								}
								contentMap.remove(item.getRegistrationKey());
								toUpdate.add(candidate);
								newIt.remove();
								contentChanged = true;
							}
						}
					}
				}
				if(!matched){
					curIt.remove();
					contentMap.remove(item.getRegistrationKey());
					fireEvent(item, Event.DELETED_ITEM);	
					contentChanged = true;

				}
			}
		}
		
		for (RegistryItem i : toUpdate) {
			// currentItems is non-null here, because toUpdate is only filled while iterating an
			// existing list.
			currentItems.add(i);
			contentMap.put(i.getRegistrationKey(), i);
			fireEvent(i, Event.UPDATED_ITEM);
			
		}
		
		for (Object newObject  : newItems != null ? newItems : new ArrayList<Object>()) {			
			if(currentItems == null){
				contentByResourceID.put(resourceFileId, currentItems = new ArrayList<RegistryItem>());
			}
			RegistryItem i = (RegistryItem)newObject;
			currentItems.add(i);
			contentMap.put(i.getRegistrationKey(), i);
			fireEvent(i, Event.ADDED_ITEM);
			contentChanged = true;

		}
		
		fireBatchEvent();
		return contentChanged;
		
	}



	protected synchronized void setEventOccured(boolean state){
		eventOccured = state;
	}
	
	/**
	 * Runs only after at least one item event since the last batch; each listener runs under
	 * SafeRunner, so one failing listener does not stop the others.
	 */
	private void fireBatchEvent() {
		if(!eventOccured){
			return;
		}
		synchronized (batchEventListeners) {
			for (final IRegistryBatchEventListener l : batchEventListeners){
					SafeRunner.run(new ISafeRunnable() {
					 		
					 
					@Override
					public void run() throws Exception {
						l.handleBatchedEvent();

					}
					 
					@Override
					public void handleException(Throwable exception) {
						exception.printStackTrace();
					}
					
					});
			}
			setEventOccured(false);

		}
	}

	
	private void fireEvent(final RegistryItem item, final Event event) {
		// Item listeners run synchronously on the caller's thread; a listener's exception is
		// printed and the next listener still runs.
		for (final IRegistryItemEventListener l : itemEventListeners) {
			SafeRunner.run(new ISafeRunnable() {
				
				
				@Override
				public void run() throws Exception {
					switch (event) {
						case DELETED_ITEM:	
							l.handleItemRemoved(item.getRegistrationKey(), item);
							break;
						case ADDED_ITEM:
							l.handleItemAdded(item.getRegistrationKey(), item);	
							break;
						case UPDATED_ITEM:
							l.handleItemUpdated(item.getRegistrationKey(), item);	
							break;
						default:
							break;
					}
									
				}
				
				@Override
				public void handleException(Throwable exception) {
					exception.printStackTrace();
				}
			});
			
		}
		// The flag is set even when there are no item listeners, so batch listeners are still
		// told.
		if(!eventOccured ){
			setEventOccured(true);
		}
	}

	
	@Override
	public synchronized boolean unregisterFrom(String resourceFileId){
		List<RegistryItem> l = contentByResourceID.get(resourceFileId);

		if(l != null){
			contentByResourceID.remove(resourceFileId);
			synchronized (contentMap) {
				for (Object o  : l) {
					contentMap.remove(((RegistryItem)o).getRegistrationKey());
					fireEvent((RegistryItem)o, Event.DELETED_ITEM);

				}
			}
		}
		fireBatchEvent();
		return true;
	}
	
	@Override
	public synchronized void clear() {
		synchronized (contentByResourceID) {
			
			// Iterates over a copy of the keys, because unregisterFrom removes entries from
			// contentByResourceID.
			for(String id : new ArrayList<String>(contentByResourceID.keySet())){
				unregisterFrom(id);
			}
		}	
		contentByResourceID.clear();
		contentMap.clear();
	}

	@Override
	public void addRegistryItemEventListener(IRegistryItemEventListener listener) {
		if (listener != null){
			itemEventListeners.add(listener);
		}
		
	}
	
	@Override
	public void removeRegistryItemEventListener(IRegistryItemEventListener listener) {
		if (listener != null){
			itemEventListeners.remove(listener);
		}
	}
	
	
	@Override
	public void addRegistryBatchEventListener(IRegistryBatchEventListener listener) {
		if (listener != null){
			batchEventListeners.add(listener);
		}
		
	}
	
	@Override
	public void removeRegistryBatchEventListener(IRegistryBatchEventListener listener) {
		if (listener != null){
			batchEventListeners.remove(listener);
		}
	}
	
	
	/**
	 * First tries an exact hash lookup, then scans every key with key.match, so keys that match
	 * but do not implement equals and hashCode alike are still found, in linear time.
	 */
	protected RegistryItem findRegistryItem(IRegistryKey key){
		synchronized(this) {
			RegistryItem res = contentMap.get(key);
			if(res != null) return res;
			for(IRegistryKey u : contentMap.keySet()){
				if(key.match(u)) return contentMap.get(u);
			}
		}
		return null;
	}
	
	
	/**
	 * Returns a new list of every item whose key the matcher accepts; an empty list if none do.
	 */
	protected List<RegistryItem> findRegistryItem(IRegistryMatcher matcher){
		List<RegistryItem> l = new ArrayList<RegistryItem>();
		synchronized(this) {	
			for(RegistryItem u : contentMap.values()){
				if(matcher.match(u.getRegistrationKey())) {
					l.add(u);
				}
			}
			
			return l;

		}
		
	}
	
	/**
	 * Returns the live map, so a caller that reads it while another thread registers should
	 * synchronize on this registry.
	 */
	protected Map<IRegistryKey,RegistryItem> getContentMap(){
		return contentMap;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<T> getAll(){
		// The cast is unchecked; callers get a copy whose elements are only T if every registered
		// item is.
		return (List<T>)new ArrayList<RegistryItem>( contentMap.values());
	} 

	/**
	 * Resolves to <state location of the bundle holding IRegistryService>/registries/<registered
	 * class name>.reg.
	 */
	protected final File getSaveFile(){
		IPath p =  Platform.getStateLocation(FrameworkUtil.getBundle(IRegistryService.class));
		p = p.append("/registries");
		IPath path = p.append(getRegistredClass().getName()+".reg");
		return  path.toFile();
	}
	
	/**
	 * Writes the items as one Object[], the shape load() expects, so every item must be
	 * Serializable. A failed write is printed and thrown, and leaves a partial file.
	 */
	public void save() throws FileNotFoundException, IOException{
		File f = getSaveFile();
		// Creates the registries folder on first save.
		if (!f.getParentFile().exists()){
			f.getParentFile().mkdirs();
		}
		ObjectOutputStream os = null ;
		try{
			os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
			Object[] o = contentMap.values().toArray(new Object[contentMap.size()]);
			try{
				os.writeObject(o);
			}catch(IOException e){
				e.printStackTrace();
				throw e;
			}
		}
		finally{
			if(os != null){
				try {
					// A failed flush is only printed; close still runs.
					os.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				os.close();
			}
		}
	}
	

	
}
