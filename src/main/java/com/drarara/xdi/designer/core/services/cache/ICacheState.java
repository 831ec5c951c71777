package com.drarara.xdi.designer.core.services.cache;

import com.drarara.xdi.designer.core.services.IComponentService;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;

/**
 * Cache problem reports. Every map is keyed by the URI of the resource or model concerned.
 */
public interface ICacheState {

	/**
	 * One problem report: its message, location, line, whether it is a warning, and the marker
	 * type used to show it.
	 */
	public static interface IUnparsedResourceInfo {

		public abstract String getMessage();

		public abstract String getLocation();

		public abstract int getLine();

		public boolean isWarning();

		/**
		 * @return the marker type used to report this resource
		 */
		public String getMarkerType();
	}

	/**
	 * @return a map ((key : uri of the resource, model), value {@link IUnparsedResourceInfo}) of the invalid XML resources.
	 */
	public Map<URI, IUnparsedResourceInfo> getInvalidXMLResources();

	/**
	 * 
	 * @return {@link Map} ((key : uri of the resource, model), value : {@link IUnparsedResourceInfo}) of the XML resources with duplicated id
	 */
	public Map<URI, IUnparsedResourceInfo> getXMLResourcesWithDuplicatedId();

	/**
	 * @return a map ((key : uri of the resource, model), value {@link IUnparsedResourceInfo}) of the unparsed resources.
	 */
	public Map<URI, IUnparsedResourceInfo> getUnparsedResources();

	/**
	 * @return a collection of the unbuilt resources.
	 */
	public Collection<URI> getUnbuiltResources();

	/**
	 * @return list of the outdated resources.
	 */

	public Collection<URI> getOutdatedResources();

	/**
	 * @return {@link Map} ((key : uri of the resource, model), value : featureName)
	 */
	public Map<URI, String> getFeatureNotFoundResource();

	/**
	 * @return {@link Map} ((key : uri of the resource, model), value : {@link IComponentService.IComponent})
	 */
	public Map<URI, IComponentService.IComponent> getDiscardedByLicense();

	/**
	 * 
	 * @return the sources which have broken requirements
	 */
	public Set<URI> getSourceWithBrokenRequirement();

	/**
	 * Supplies the sources with broken requirements and a description message for each URI.
	 */
	interface IBrokenSourceProvider {

		/**
		 * 
		 * @return the sources which have broken requirements
		 */
		Collection<URI> getSourceWithBrokenRequirement();

		/**
		 * 
		 * @return provide the message to display as decription for the URI
		 */
		String getSourceWithBrokenRequirementMessage(URI uri);
	}
}
