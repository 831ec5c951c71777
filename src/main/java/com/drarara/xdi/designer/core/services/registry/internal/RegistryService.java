/*
 * OSGi singleton component that owns one registry per item class and forwards bulk operations to
 * them. activate fills the map with eight built-in registries, and bind and unbind let other
 * IRegistry services join or leave later, keyed by their getType class. updateObjectsFrom resolves
 * a contribution's source id through the cache service and hands the contribution to each registry
 * the contribution names, while clear, unregisterObjectsFrom and persist loop over every registry.
 * persist also runs on deactivation and saves each AbstractRegistry, logging failures rather than
 * stopping.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.LevelCodeInfo;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor;
import com.drarara.xdi.designer.core.services.registry.ReferencableObject;
import com.drarara.xdi.designer.core.services.registry.RegistrationDescriptor;
import com.drarara.xdi.designer.core.services.registry.RuntimeEngine;
import com.drarara.xdi.designer.core.services.registry.StagingAreaDescriptor;
import com.drarara.xdi.designer.core.services.registry.TechExtension;
import com.drarara.xdi.designer.core.services.registry.UDF;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ServiceScope;
import org.osgi.service.log.LoggerFactory;

@Component(service = IRegistryService.class, scope=ServiceScope.SINGLETON)
public class RegistryService implements IRegistryService {


	/** store for the registries */
	private Map<Class<?>, IRegistry<?>> registries;

	/** log service*/
	@Reference
	private LoggerFactory logService;


	public RegistryService() {
		super();
		registries = Collections.synchronizedMap(new HashMap<Class<?>, IRegistry<?>>());
	}


	@Activate
	public void activate(){
		// Keys are the item classes that getRegistry callers pass: RegistrationDescriptor maps to
		// RegistryTech, and StagingAreaDescriptor to RegistryStagingAreaProvider.
		registries.put(LevelCodeInfo.class,new RegistryLevelCodeImage());
		registries.put(RegistrationDescriptor.class,new RegistryTech());
		registries.put(UDF.class,new RegistryUDF());
		registries.put(ProcessToolDescriptor.class,new RegistryProcessToolDescriptor());
		registries.put(RuntimeEngine.class,new RegistryRuntimeEngine());
		registries.put(TechExtension.class, new RegistryTechExtension());
		registries.put(ReferencableObject.class, new RegistryReferencableObject());
		registries.put(StagingAreaDescriptor.class, new RegistryStagingAreaProvider());
	}


    /**
     * This method is called when a new registry is bound
     * @param registry
     */
    @Reference(service=IRegistry.class, cardinality=ReferenceCardinality.MULTIPLE, policy=ReferencePolicy.DYNAMIC)
    public void bind(IRegistry registry){
    	Class objectsClass = registry.getType();
		// A class that already has a registry keeps it and the newcomer is ignored. Services
		// present at startup are bound before activate runs, so for the eight built-in classes
		// activate's later put replaces them.
		if( (registries.get(objectsClass) == null)){
			registries.put(objectsClass, registry);
		}
    }


    /**
     * This method is called when a registry is removed
     * @param registry
     */
    public void unbind(IRegistry registry){
    	Class c = registry.getType();
    	// The two-argument remove drops the entry only while it still maps to this exact registry,
    	// so unbinding an ignored duplicate leaves the stored registry in place.
    	registries.remove(c, registry);
    }


	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService#getRegistry(java.lang.Class)
	 */
	@Override
	public <T> IRegistry<T> getRegistry(Class<T> type) {
		// Returns null when no registry is stored for the class; the unchecked cast relies on each
		// key mapping to a registry of that item type.
		return (IRegistry<T>) registries.get(type);
	}


	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService#updateObjectsFrom(com.drarara.xdi.designer.core.services.IRegistryService.IRegistrationContribution)
	 */
	@Override
	public synchronized void updateObjectsFrom(IRegistrationContribution resource) throws Exception {
		// The cache service is looked up on each call and turns the resource URI into the source
		// id passed to every registry, the same kind of id that unregisterObjectsFrom takes.
		ICacheService cacheService = E4InjectorHelper
				.getService(ICacheService.class);
		String id = cacheService.getSourceId( resource.getURI());
		for (Class c : resource.getContributedRegistries()) {
			IRegistry reg = getRegistry(c);
			// Contributed classes with no stored registry are skipped without error.
			if(reg != null){
				reg.registerFrom(id,resource);
			}
		}

	}



	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService#clear()
	 */
	@Override
	public synchronized void clear() {
		// Copying the values first means a concurrent bind or unbind cannot disturb the loop, and
		// the map lock is not held while each registry clears.
		for (IRegistry r : new ArrayList<IRegistry<?>>(registries.values())) {
			r.clear();
		}

	}


	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService#unregisterObjectsFrom(java.lang.String)
	 */
	@Override
	public synchronized void unregisterObjectsFrom(String sourceID) {
		for (IRegistry r : new ArrayList<IRegistry<?>>(registries.values())) {
			// Every registry is asked, so a source's items are dropped from all item kinds at
			// once.
			r.unregisterFrom(sourceID);

		}
	}


	/* (non-Javadoc)
	 * @see com.drarara.xdi.designer.core.services.IRegistryService#persist()
	 */
	@Override
	@Deactivate
	public void persist() {
	for (IRegistry r : new ArrayList<IRegistry<?>>(registries.values())) {
			// Registries that are not AbstractRegistry are skipped, since save is called only on
			// that type.
			if( r instanceof AbstractRegistry){

					try {
						((AbstractRegistry)r).save();
					} catch (Throwable t) {
					// Catching Throwable keeps one failing save from stopping the others; the
					// message pattern receives the failing registry's item class name.
					logService.getLogger(RegistryService.class).error(String.format(Messages.RegistryService_0, ((AbstractRegistry)r).getRegistredClass().getName()), t);
					}

			}
		}

	}

}
