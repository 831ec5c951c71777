/*
 * An external cross-referencer that never resolves proxies while it scans, so looking for
 * references leaves unloaded resources unloaded. It can be built over a collection, a resource or
 * a resource set.
 */
package com.drarara.xdi.designer.core.models;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class LightWeightCrossReferencer extends EcoreUtil.ExternalCrossReferencer 
{
	public LightWeightCrossReferencer(Collection<?> collection) 
	{
		super(collection);
	}

	public LightWeightCrossReferencer(Resource resource) 
	{
		super(resource);
	}

	public LightWeightCrossReferencer(ResourceSet resourceSet) 
	{
		super(resourceSet);
	}
	
	/**
	 * Returning false makes the scan use proxies as they are instead of loading their targets.
	 */
	protected boolean resolve()
	{
		return false;
	}
	
	@Override
	public Map<EObject, Collection<EStructuralFeature.Setting>> findExternalCrossReferences()
	{
		return super.findExternalCrossReferences();
	}
}
