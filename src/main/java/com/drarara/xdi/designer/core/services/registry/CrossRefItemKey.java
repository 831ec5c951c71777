/*
 * Identifies a cross-reference registry item by its provider file id and element id.
 */
package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;

/**
 * Overrides neither equals nor hashCode, so a HashMap lookup matches only the same instance and
 * key.match does the comparison instead.
 */
public class CrossRefItemKey implements IRegistryKey {

	private String fileID;
	private String eltID;
	
	public CrossRefItemKey(String fileID, String eltID) {
		this.fileID = fileID;
		this.eltID = eltID;
	}

	@Override
	public boolean match(Object o) {
		// True only when both ids are equal; a null fileID or eltID on this key throws a
		// NullPointerException.
		if(o instanceof CrossRefItemKey){
			if( this.fileID.equals(((CrossRefItemKey)o).fileID) &&
					this.eltID.equals(((CrossRefItemKey)o).eltID)	){
				return true;
			}
			return false;
		}
		return false;
	}

	public String getEltID() {
		return eltID;
	}
	
	@Override
	public String getProviderFileID() {
		return fileID;
	}

}
