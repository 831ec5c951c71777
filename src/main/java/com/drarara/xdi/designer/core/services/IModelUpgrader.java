/*
 * Upgrades the models at the given URIs using load options, reporting to a PrintWriter, with a
 * test flag.
 */
package com.drarara.xdi.designer.core.services;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.common.util.URI;

public interface IModelUpgrader {

	void upgradeModels(Collection<URI> modelURIs, Map<Object, Object> loadOptions, PrintWriter out, boolean test)
			throws Exception;
}
