package com.drarara.xdi.designer.core.utils;

import com.drarara.xdi.designer.core.models.EMFResourceOptions;
import com.drarara.xdi.designer.core.models.IMetaDataInformationsProviderFactory;
import com.drarara.xdi.designer.core.models.InternalResourceURIConverter;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * A memory preserver wrapper of a
 * {@link org.eclipse.emf.transaction.TransactionalEditingDomain EMF
 * TransactionalEditingDomain} intended to avoid memory out Heap error. It works
 * by clearing the resources of its resource set.
 */
public class MemoryPreserverEditingDomainWrapper {
	/** The logger. */
	private final Logger logger = LogManager.getLogger(getClass());

	/** TransactionalEditingDomain that holds the resource set. */
	private TransactionalEditingDomain editingDomain = null;

	/** Meta Data Information Provider Factory used to load resources. */
	private IMetaDataInformationsProviderFactory mdInfoProviderFactory;

	/**
	 * The percentage of available memory before to to an attempt to clear memory
	 */
	private int availableMemoryThreshold = 15;

	/**
	 * Default constructor.
	 * 
	 * @param mdInfoProviderFactory
	 *            Meta Data Information Provider Factory used to load resources.
	 * @param availableMemoryThreshold
	 *            the percentage of available memory before to to an attempt to
	 *            a clear memory
	 */
	public MemoryPreserverEditingDomainWrapper(IMetaDataInformationsProviderFactory mdInfoProviderFactory,
			int availableMemoryThreshold) {
		super();
		this.mdInfoProviderFactory = mdInfoProviderFactory;
		this.availableMemoryThreshold = availableMemoryThreshold;
	}

	/**
	 * Returns the editingDomain that holds the ResourceSet. Also creates a new
	 * EditingDomain if none exists.
	 * 
	 * @return the EditingDomain that holds the ResourceSet.
	 */
	public final TransactionalEditingDomain getEditingDomain() {
		if (editingDomain == null) {
			createEditingDomain();
		}
		return editingDomain;
	}

	/**
	 * Flush command stack and clear EMF resources.
	 */
	public final void releaseMemory() {
		if (editingDomain == null) {
			return;
		}

		try {

			logger.trace("Clearing memory ..."); //$NON-NLS-1$
			// The command stack is flushed first so that commands stop referencing the resources
			// about to be unloaded.
			editingDomain.getCommandStack().flush();
			clearMetaDataInfoProvider();
			// Each resource is unloaded before the list is cleared, so its contents are released
			// and not only detached.
			editingDomain.getResourceSet().getResources().stream().filter(r -> r != null).forEach(r -> r.unload());
			editingDomain.getResourceSet().getResources().clear();
			logger.trace("Cleared memory"); //$NON-NLS-1$

		} catch (Exception t) {

			// On failure, the old domain is disposed and replaced by a fresh one. Callers still
			// get a usable domain, but with no resources loaded.
			logger.warn("Error while clearing memory", t); //$NON-NLS-1$
			clearMetaDataInfoProvider();
			try {
				editingDomain.dispose();
			} catch (Exception ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Error while clearing memory", t); //$NON-NLS-1$
				}

			}
			createEditingDomain();

		}
	}

	/**
	 * Loads a Resource from the resource set of the editing domain, reloading it
	 * if it was already present.
	 * 
	 * @param mapModelURI
	 *            the URI of the model to load
	 */
	public final Resource loadResource(URI mapModelURI) {

		TransactionalEditingDomain localDomain = getEditingDomain();
		Resource r = null;
		try {
			// An already loaded copy is unloaded and removed so the load reads current contents
			// instead of returning the cached resource.
			r = localDomain.getResourceSet().getResource(mapModelURI, false);
			if (r != null) {
				r.unload();
				localDomain.getResourceSet().getResources().remove(r);
			}
			r = localDomain.getResourceSet().getResource(mapModelURI, true);
			return r;
		} catch (Exception ex) {
			// A resource left partly loaded is removed so the next call retries from scratch. The
			// original exception is then rethrown.
			localDomain.getCommandStack().flush();
			r = localDomain.getResourceSet().getResource(mapModelURI, false);
			if (r != null) {
				r.unload();
				localDomain.getResourceSet().getResources().remove(r);
			}
			throw ex;
		}

	}

	/**
	 * Perform clean memory task when the number of available (free) Heap drop at a
	 * given threshold.
	 * <p/>
	 * Use attribute value <code>availableMemoryThreshold</code> of the class.
	 * Default set to 15%
	 * <p/>
	 * 
	 * @return <code>true</code> if the memory was released, else
	 * <code>false</code>.
	 */
	public final boolean releaseWhenMemoryIsThin() {
		// Get the maximum size of heap in bytes. The heap cannot grow beyond this
		// size. Any attempt will result in an OutOfMemoryError.
		long maxHeap = Runtime.getRuntime().maxMemory();

		// Get the free memory in the currently allocated heap
		long freeHeap = Runtime.getRuntime().freeMemory();

		// Get the used heap
		long usedHeap = Runtime.getRuntime().totalMemory() - freeHeap;

		// Get the amount of free heap memory
		long totalFreeHeap = Runtime.getRuntime().maxMemory() - usedHeap;

		double freePercentage = (totalFreeHeap * 100.0) / maxHeap;

		// Memory is released when the free percentage is at or below the threshold. With the
		// default of 15, a free percentage of exactly 15 triggers a release.
		if (freePercentage > this.availableMemoryThreshold) {

			return false;

		} else if (editingDomain != null) {

			logger.info("Available Heap Size is getting thin, releasing EMF resources ..."); //$NON-NLS-1$

			editingDomain.getCommandStack().flush();

			ResourceSet rs = editingDomain.getResourceSet();
			for (Iterator<Resource> it = rs.getResources().iterator(); it.hasNext();) {
				Resource r = it.next();
				if (r != null && r.isLoaded()) {
					r.unload();
				}

			}
			rs.getResources().clear();

			editingDomain.getResourceSet().getResources().clear();
			// Only asks the JVM to collect and gives no guarantee that it does.
			System.gc();
			return true;
		}

		return false;
	}

	/**
	 * Remove any cached Meta Data Information from the meta data information
	 * provider;
	 */
	public final void clearMetaDataInfoProvider() {
		if (editingDomain == null) {
			return;
		}
		// The option must hold a Clearable, otherwise this cast throws.
		IMetaDataInformationsProviderFactory.Clearable mdInfoProvider = (IMetaDataInformationsProviderFactory.Clearable) editingDomain
				.getResourceSet().getLoadOptions().get(EMFResourceOptions.LOAD_OPTION_METADATA_INFORMATION_PROVIDER);

		if (mdInfoProvider != null) {
			mdInfoProvider.clear();
		}
	}

	/**
	 * Creates an Editing Domain and initialize the Resource Set as well as the
	 * internal URI Converter.
	 */
	private void createEditingDomain() {
		// Overwrites the field without disposing any earlier domain.
		editingDomain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();

		ResourceSet rs = editingDomain.getResourceSet();

		// Convert URI to internal URI
		rs.setURIConverter(new InternalResourceURIConverter());

		// Unknown features are recorded rather than failing the load.
		rs.getLoadOptions().put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		rs.getLoadOptions().put(EMFResourceOptions.LOAD_OPTION_NO_EXTERNAIZATION_LOADING, Boolean.TRUE);
		rs.getLoadOptions().put("com.indy.emf.uri.resource.load.detectDuplicateId", Boolean.FALSE); //$NON-NLS-1$

		// A fresh metadata provider is created for each resource set, so a recreated domain does
		// not share the old provider's cache.
		if (mdInfoProviderFactory != null) {
			rs.getLoadOptions().put(EMFResourceOptions.LOAD_OPTION_METADATA_INFORMATION_PROVIDER,
					mdInfoProviderFactory.createMetaDataInformationsProvider(rs));
		}
	}

	/**
	 * Dispose this editing domain wrapper and all its resource set resources
	 */
	public void dispose() {
		// Resources are released before the domain is disposed. The field is then nulled so the
		// next getEditingDomain builds a new domain.
		releaseMemory();
		if (editingDomain != null)
			editingDomain.dispose();

		editingDomain = null;
	}

}
