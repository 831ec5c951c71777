/*
 * Registry item recording that a file needs a module with a given base module. All three parts
 * form the key, so the same requirement from two files stays as two separate items.
 */
package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;
import com.drarara.xdi.designer.core.services.IRegistryService.RegistryItem;

import java.io.Serializable;

import org.eclipse.core.runtime.Assert;

public class ModuleRequirment implements RegistryItem,Serializable{
	
	public static class ModuleRequirmentKey implements IRegistryKey,Serializable {

		private static final long serialVersionUID = -7540260726388578070L;

		private String fileID;
		private String moduleName;
		private String baseModuleName;
		
		private String internalKey;

		public ModuleRequirmentKey(String fileID,String moduleName,String baseModuleName) {
			this.fileID = fileID;
			this.moduleName = moduleName;
			this.baseModuleName = baseModuleName;
			// Example: fileID "f", moduleName "m", baseModuleName "b" gives "f|m|b", used for
			// match, equals and hashCode.
			this.internalKey = fileID+"|"+moduleName+"|"+baseModuleName;
		}

		@Override
		public boolean match(Object o) {
			if(o instanceof ModuleRequirmentKey){
				return this.internalKey.equals(((ModuleRequirmentKey)o).internalKey);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.internalKey.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return match(obj);
		}

		@Override
		public String getProviderFileID() {
			return fileID;
 		}
		
		@Override
		public String toString() {
			// Puts the file id in front again, so the example key prints as "f_f|m|b".
			return getProviderFileID()+"_"+internalKey;
		}
		
		public String getModuleName() {
			return moduleName;
		}
		
		public String getBaseModuleName() {
			return baseModuleName;
		}
		
	}
	
	
	private ModuleRequirmentKey key;

	public ModuleRequirment(String fileID, String moduleName, String baseModule) {
		// fileID and baseModule must be non-null, or Assert throws; moduleName may be null and
		// then appears as "null" in the key text.
		Assert.isNotNull(fileID);
		Assert.isNotNull(baseModule,"Null baseModule for fileID="+fileID);
	 	this.key = new ModuleRequirmentKey(fileID,moduleName,baseModule);
	}



	public String getRequiredModuleName() {
		return this.key.getModuleName();
	}
	
	public String getRequiredBaseModule() {
		return this.key.getBaseModuleName();
	}

	@Override
	public IRegistryKey getRegistrationKey() {
		return key;
	}
	
	
}
