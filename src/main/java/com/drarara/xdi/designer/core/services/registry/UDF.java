package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.URI;

/**
 * RegistryItem to represent UDF in fw reader.
 * 
 * The item is identified by its signature and descriptor
 */
public class UDF implements IRegistryService.RegistryItem, Serializable {

	private static final long serialVersionUID = 5657211998710640152L;

	/**
	 * Matcher based on a UDF
	 */
	public static class UDFMatcher implements IRegistryService.IRegistryMatcher {
		/**
		 * This value is compared with getFunctionFullName, so it must be the prefixed form, e.g.
		 * "str::pad".
		 */
		private String functionName;
		private int parameterCount;

		public UDFMatcher(String functionName, int parameterCount) {
			this.functionName = functionName;
			this.parameterCount = parameterCount;
		}

		public boolean match(Object o) {
			if (o instanceof UDFKey) {
				UDFKey key = (UDFKey) o;
				if (this.functionName.equals(key.getFunctionFullName()) && this.parameterCount == key.getParameterCount()) {
					return true;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Matcher based on a UDF Providerer fileID
	 */
	public static class UDFProviderMatcher implements IRegistryService.IRegistryMatcher {
		private String providerID;

		public UDFProviderMatcher(String providerID) {
			this.providerID = providerID;
		}

		public boolean match(Object o) {
			if (o instanceof UDFKey) {
				return ((UDFKey) o).getProviderFileID().equals(providerID);
			}
			return false;
		}
	}

	/**
	 * Key
	 */
	public static class UDFKey implements IRegistryService.IRegistryKey, Serializable {

		private static final long serialVersionUID = -8679331003526993811L;

		/** UDF name */
		private String functionName;

		private String fileID;

		/** Parameter count */
		private int parameterCount;

		/** UDF URI */
		private transient URI uri;

		/** mdNode URI str */
		private String _mdNodeURIStr;
		
		private String prefix;
		
		private String libName;

		private Collection<String> requiredLibPrefix;
		
		/**
		 * Create the key
		 * @param mdNodeURI URI
		 * @param functionName UDF name
		 * @param parameterCount NB parmameters
		 */
		public UDFKey(URI mdNodeURI, String prefix, String functionName, int parameterCount, String libName, Collection<String> requiredLibPrefix) {
			// The file ID comes from the fragment. The URI is also kept as a string because the
			// URI field is transient.
			this.fileID = CacheHelper.extractFileID(mdNodeURI.fragment());
			this.functionName = functionName;
			this.parameterCount = parameterCount;
			this._mdNodeURIStr = mdNodeURI.toString();
			this.prefix = prefix;
			this.libName=libName;
			this.requiredLibPrefix= requiredLibPrefix;
		}

		public boolean match(Object o) {
			if (o instanceof UDFKey) {
				// A key matches on full name, parameter count and provider file ID. Libraries and
				// required prefixes are not compared.
				if (((UDFKey) o).getFunctionFullName().equals(this.getFunctionFullName()) 
						&& ((UDFKey) o).parameterCount == parameterCount && ((UDFKey) o).getProviderFileID().equals(this.getProviderFileID())) {
					return true;
				}
				return false;
			}
			return false;
		}

		public String getLibraryName() {
			return libName;
		}

		/**
		 * @return The Number of parameter
		 */
		public int getParameterCount() {
			return parameterCount;
		}

		/**
		 * @return the function name prefixed with its prefix
		 */
		public String getFunctionFullName() {
			// Prefix "str" and name "pad" give "str::pad". A null prefix gives "null::pad".
			return prefix+"::"+functionName;
		}

		/**
		 * @return the uri
		 */
		public URI getURI() {
			// Rebuilt after deserialization, since the field is transient.
			if (uri == null) {
				uri = createUDFIdentificationURI(this);
			}
			return uri;
		}

		public String getProviderFileID() {
			return fileID;
		}

		/**
		 * @return the fuctionPrefix
		 */
		public String getPrefix() {
			return prefix;
		}
		
		public String getFunctionName() {
			return functionName;
		}
		
		public Collection<String> getRequiredLibPrefix() {
			return requiredLibPrefix;
		}

		public URI getMdNodeURI(){
			return URI.createURI(_mdNodeURIStr);
		}
	}

	/** Description */
	private String description;

	/** UDF Parameters */
	private List<UDFParameter> parameters;

	/** UDFImplementation */
	private List<UDFImplementation> implementations = new ArrayList<>();

	private UDFImplementation defaultImpl = null;


	private UDFKey key;

	private transient URI mdNodeSourceURI;

	public static final String URI_SCHEME_UDF = "udf";

	public static final String UDF_REGISTRY_SOURCE_ID = "UUID_REGISTRY_UDF";

	public static final URI UDF_REGISTRY_SOURCE_URI = URI.createURI("udf:/udf");

	/**
	 * Create a new UDF
	 * @param name Name of the udf
	 * @param description UDF description
	 * @param implementation Implementation (UDFImplementation objects) infos
	 * @param mdNodeSourceURI URI of the mdNode that has defined the UDF
	 * @param parameters UDF parameters
	 */
	public UDF(String name, String libName, String prefix, String description, List<UDFImplementation> implementation, List<UDFParameter> parameters, URI mdNodeSourceURI, Collection<String> requiredLibPrefix) {
		this.description = description;
		this.parameters = parameters;
		this.implementations.addAll(implementation);
		// The default implementation is the first one, in list order, whose product code is null
		// or empty.
		for (UDFImplementation i : implementations) {
			if (i.getProductCode() == null || i.getProductCode().isEmpty()) {
				defaultImpl = i;
				break;
			}
		}
		// The parameter count comes from the list size, so parameters must be non-null. The
		// implementations were copied into a new list, so later changes to the argument list do
		// not affect this UDF.
		key = new UDFKey(mdNodeSourceURI, prefix, name, parameters.size(), libName, requiredLibPrefix);
	}

	/**
	 * @return true if one of the udf implementations has a defined expression (non blanc), false otherwise
	 */
	protected boolean hasDefinedImplementation() {
		for (UDFImplementation i : implementations) {
			if (i.getExpression() != null && !i.getExpression().trim().isEmpty())
				return true;
		}
		return false;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return key.functionName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the parameters
	 */
	public List<UDFParameter> getParameters() {
		return parameters;
	}

	/**
	 * Return the URI of the MdNode which defines the UDF
	 * @return URI of the MdNode which defines the UDF
	 */
	public URI getMdNodeSourceURI() {
		if (mdNodeSourceURI == null) {
			mdNodeSourceURI = URI.createURI(key._mdNodeURIStr);
		}
		return mdNodeSourceURI;
	}

	/**
	 * @param pCount number of parameters for the function
	 * @return true, if the provided pCount of parameters can match the signature of the UDF.
	 */
	public boolean supportParameterNumber(int pCount) {
		// True for any pCount from 0 to the number of parameters. With 3 parameters, 0 to 3 pass,
		// while 4 and negative values fail.
		for (int i = parameters.size(); i > 0; i--) {
			if (i == pCount) {
				return true;
			}
		}
		if (pCount == 0) {
			return true;
		}
		return false;
	}


	/**
	 * @param productCode product code
	 * @return the UDFImplementation for the giveb product code.<br>
	 *         Return the default one ( this.getImplementation(null)) if none matches the given code
	 *         Return null, if no default ( uith productcode=* or productcode=null) is found and none matched the given code
	 */
	protected UDFImplementation getImpl(String productCode) {
		// The first matching implementation in list order wins. A null product code only matches a
		// null or empty request. Otherwise the default is returned, which may be null.
		for (UDFImplementation i : implementations) {
			if (i.getProductCode() == null) {
				if (productCode == null || productCode.isEmpty()) {
					return i;
				}
			} else {
				if (i.getProductCode().equals(productCode)) {
					return i;
				}
			}
		}
		return defaultImpl;
	}

	/**
	 * @param productCode product code
	 * @return true if this UDF is able to provide an expression for the given product code.<br>
	 * 		   In other words, return true if the provided code is included in a UDFImplementation productCode,
	 *         or if the UDF defines a default expression for all unknown codes.
	 */
	public boolean supportProduct(String productCode) {
		UDFImplementation i = getImpl(productCode);		
		// getImpl falls back to defaultImpl, so a null result here already implies there is no
		// default.
		if (i == null && defaultImpl == null) {
			return false;
		}
		return true;
	}

	/**
	 * @param productCode product code for which the expression is required
	 * @return The UDF expression for the given product code
	 */
	public String getExpression(String productCode) {
		// An unsupported product code raises an AssertionFailedException instead of returning
		// null.
		Assert.isTrue(supportProduct(productCode));
		UDFImplementation i = getImpl(productCode);
		return i == null ? null : i.getExpression();
	}

	public IRegistryService.IRegistryKey getRegistrationKey() {
		return key;
	}

	/**
	 * Create a UDF URI from the fmt file Prefix, the UDF function short name and parameterCount
	 */
	public static final URI createUDFIdentificationURI(String functionName, String prefix, String paramCount) {
		StringBuffer buf = new StringBuffer();
		// Name "pad", prefix "str" and count "2" give
		// "udf:/udf#str!pad!2?fileId=UUID_REGISTRY_UDF$name=str::pad$type=udf?".
		buf.append("udf:/udf" + "#" + generateID(functionName, prefix, paramCount) + "?fileId=" + UDF_REGISTRY_SOURCE_ID
				+ "$name=" + prefix + "::" + functionName + "$type=udf?");// $NON-NLS-1$ //$NON-NLS-2$
		return URI.createURI(buf.toString(), false);
	}

	/**
	 * Create a UDF URI from the given UDFKey
	 */
	private static final URI createUDFIdentificationURI(UDFKey key) {
		StringBuffer buf = new StringBuffer();
		// Only the first two "::" segments are used, as prefix and name.
		String[] parts = key.getFunctionFullName().split("::");//$NON-NLS-1$
		String functionName = parts[1];
		String prefix = parts[0];
		// This builds the same string as the public overload, so a key's URI equals
		// createUDFIdentificationURI(name, prefix, count).
		String paramCount = "" + key.getParameterCount();//$NON-NLS-1$
		buf.append("udf:/udf" + "#" + generateID(functionName, prefix, paramCount) + "?fileId=" + UDF_REGISTRY_SOURCE_ID
				+ "$name=" + prefix + "::" + functionName + "$type=udf?");// $NON-NLS-1$ //$NON-NLS-2$
		return URI.createURI(buf.toString(), false);
	}

	/**
	 * @param functionName Function name
	 * @param prefix the 'prefix' of the Function
	 * @param paramCount number of parameters
	 * @return a String matching the given Function name 'signature'
	 */
	private static String generateID(String functionName, String prefix, String paramCount) {
		return prefix + "!" + functionName + "!" + paramCount;//$NON-NLS-1$
	}

	/**
	 * @return the product codes for which an implementation has been defined.
	 */
	public List<String> getProductCodes() {
		List<String> l = new ArrayList<>();
		for (UDFImplementation i : implementations) {
			String s = i.getProductCode();
			if (s == null) {
				// A null product code is reported as "*". An empty one is reported as is.
				l.add("*");//$NON-NLS-1$
			} else
				l.add(s);
		}
		return l;
	}

	/**
	 * @return the UDF identification URI
	 */
	public URI getURI() {
		return key.getURI();
	}

	/**
	 * @return the function full name
	 */
	public String getFunctionFullName() {
		return key.getFunctionFullName();
	}

	/**
	 * @return the Function Signature
	 */
	public String getFunctionSignature() {
		StringBuffer buf = new StringBuffer(getFunctionFullName());
		buf.append("(");//$NON-NLS-1$
		boolean first = true;
		for (UDFParameter p : getParameters()) {
			if (!first) {
				buf.append(",");//$NON-NLS-1$
			} else
				first = false;
			buf.append(p.getName());
		}
		buf.append(")");//$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * @return the Function signature with '$'-prefixed parameter names
	 */
	public String getFormatedSignature() {
		// Uses the short name without prefix, e.g. "pad($s,$n)". getFunctionSignature gives
		// "str::pad(s,n)" instead.
		StringBuffer buf = new StringBuffer(getName());
		buf.append("(");//$NON-NLS-1$
		boolean first = true;
		for (UDFParameter p : getParameters()) {
			if (!first) {
				buf.append(",");//$NON-NLS-1$
			} else
				first = false;
			buf.append("$");
			buf.append(p.getName());
		}
		buf.append(")");//$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * @return the implementations
	 */
	public final List<UDFImplementation> getImplementations() {
		// This is a read-only view; changes to it are rejected.
		return Collections.unmodifiableList(implementations);
	}
}
