package com.drarara.xdi.designer.core.services;

import java.util.Collection;
import java.util.Optional;

/**
 * 
 * Discovers the application components, and the features they provide.
 *
 */
public interface IComponentService {
	
	/**
	 * Label and license permission of one discovered component.
	 */
	public interface IComponent{
		String getLicensePermission();
		String getLabel();
	}
	
	/**
	 * An empty Optional means no component is provided by the named bundle, rather than null.
	 */
	Optional<IComponent> getComponentByBundleProvider(String bundleName);
	
	Collection<IComponent> getComponents();

}
