package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService;

import java.io.Serializable;

import org.eclipse.emf.common.util.URI;

/**
 * This registry item holds a Staging area descriptor.
 * The key is composed by the staging area def file provider id, and the mdnode's id.
 * 
 */
public class StagingAreaDescriptor implements IRegistryService.RegistryItem, Serializable {

	private static final long serialVersionUID = 1160422956199284481L;

	/**Key */
	public static class StagingAreaDescriptorKey implements IRegistryService.IRegistryKey, Serializable {

		private static final long serialVersionUID = 145064662859222890L;
		/**Technology File ID*/
		private String fileID;
		/** Element ID */
		private String eltID;
		
		/**
		 * Create a new Key 
		 * @param fileID file id
		 * @param eltID element id
		 */
		StagingAreaDescriptorKey(String fileID, String eltID) {
			this.fileID  = fileID;
			this.eltID = eltID;
		}
		
		// (non-Javadoc)
		// @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey#match(java.lang.Object)
		@Override
		public boolean match(Object o) {
			// Both the file ID and the element ID must be equal. Both are expected to be non-null.
			if (o instanceof StagingAreaDescriptorKey){
				if (this.fileID.equals(((StagingAreaDescriptorKey)o).fileID) 
						&& this.eltID.equals(((StagingAreaDescriptorKey)o).eltID)){
					return true;
				}
				return false;
			}
			return false;
		}
		
		// (non-Javadoc)
		// @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey#getProviderFileID()
		@Override
		public String getProviderFileID() {
			return fileID;
		}

		/**
		 * @return target element id
		 */
		public String getEltID(){
			return eltID;
		}
	}
	
	private StagingAreaDescriptorKey key;
	private String label;
	private String defType;

	/**
	 * Create a new descriptor
	 * @param fileID file id
	 * @param eltID element id
	 * @param label Label
	 * @param defType def type
	 */
	public StagingAreaDescriptor(String fileID, String eltID, String label, String defType){
		this.key = new StagingAreaDescriptorKey(fileID,eltID);
		this.label= label;
		this.defType= defType;
	}
	
	/**
	 * @return the definitionType
	 */
	public String getLvlDefType() {
		// Returns the def type given to the constructor.
		return defType;
	}
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	// (non-Javadoc)
	// @see com.drarara.xdi.designer.core.services.IRegistryService.RegistryItem#getRegistrationKey()
	@Override
	public IRegistryService.IRegistryKey getRegistrationKey() {
		return key;
	}

	/** MdNode URI */
	private transient URI mdNodeURI;
	
	/**
	 * Create Model Object URI based on the mdNodeID when required
	 * @return the model object URI, associated to the file of the staging area def file.
	 */
	public URI getStagingAreaModelURI(){
		// The field is transient and rebuilt lazily. For eltID "S1" and fileID "F2" this gives
		// "stagingAreaDescriptor#S1?fileId=F2?". No cache lookup is involved.
		if (mdNodeURI==null){
			//URI = stagingAreaDescriptor#id?fileId=fileId?
			mdNodeURI = URI.createURI("stagingAreaDescriptor#"+key.eltID+"?fileId="+key.fileID+"?");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return mdNodeURI;
	}
}
