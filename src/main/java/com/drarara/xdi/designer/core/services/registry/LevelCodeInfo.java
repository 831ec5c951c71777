/*
 * Registry item for a level code: its name, its image URI, and a key built from a tech code and a
 * level code. LevelCodeKey is equal by "tech/level" text alone, and LevelCodeMatcher selects keys
 * by their level part, regardless of tech code or file.
 */
package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher;
import com.drarara.xdi.designer.core.services.IRegistryService.RegistryItem;

import java.io.Serializable;

import org.eclipse.emf.common.util.URI;

public class LevelCodeInfo implements RegistryItem , Serializable{

	private static final long serialVersionUID = -4399251402950564094L;
	private IRegistryKey key;
	private String levelName;
	/**
	 * Transient, so it is rebuilt from uriStr by getImageURI after deserialization.
	 */
	private transient URI imageURI;
	private String uriStr;
	private String levelCode;
	
	
	/**
	 * Equality and hash use only fullCode, so the same tech and level code from two files count as
	 * one key and the later put replaces the earlier item in contentMap.
	 */
	public static class LevelCodeKey implements IRegistryKey, Serializable{
		
		private static final long serialVersionUID = 441330945424618114L;
		private String fullCode;
		private String fileID;
		
		public LevelCodeKey(String fileID, String techCode,String levelCode) {
			// Example: techCode "T", levelCode "L1" gives "T/L1".
			this.fullCode = techCode+"/"+levelCode;
			this.fileID = fileID;
		}
		
		public String getFullCode() {
			return fullCode;
		}

 		@Override
		public boolean match(Object o) {
			if(o instanceof LevelCodeKey){
				return this.fullCode.equals(((LevelCodeKey)o).fullCode);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return this.fullCode.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			return match(obj);
		}

		@Override
		public String getProviderFileID() {
			return fileID;
		}
		
	}
	
	public static class LevelCodeMatcher implements IRegistryMatcher{
		
		private String levelCode;

		public LevelCodeMatcher(String levelCode) {
			super();
			this.levelCode = levelCode;
		}
 
		@Override
		public boolean match(Object o) {
			if(o instanceof LevelCodeKey){
				// Compares with the text after the first "/": for "T/L1", the matcher for "L1"
				// accepts it under any tech code.
				return this.levelCode.equals(((LevelCodeKey)o).fullCode.split("/")[1]);
			}
			return false;
		}
		
	}
	
	public LevelCodeInfo(String fileID,String techCode,String levelCode, String levelName, URI imagePath) {
		this.key = new LevelCodeKey(fileID,techCode, levelCode);
		this.levelName = levelName;
		this.imageURI = imagePath;
		// imagePath must be non-null, since toString is called on it here.
		uriStr = this.imageURI.toString();
		this.levelCode = levelCode;
	}

	
	public String getLevelCode() {
		return levelCode;
	}
	
	public URI getImageURI() {
		// Rebuilds the URI once after deserialization and caches it.
		if(imageURI == null && uriStr != null) {
			imageURI = URI.createURI(uriStr);
		}
		return imageURI;
	}

	
	public String getLevelName() {
		return levelName;
	}

	@Override
	public IRegistryKey getRegistrationKey() {
		return key;
	}

}
