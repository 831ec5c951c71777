package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.Assert;

/**
 * RegistryItem to represent Runtime Engine connections.
 * 
 * The item is identified by its Name and Technology FileId
 */
public class RuntimeEngine implements IRegistryService.RegistryItem, Serializable {

	/** ID given a default technology File provider ID */
	public static final String DEFAULT_RUNTIME_PROVIDER_FILE_ID = "com.indy.ui.custom.out.services.registry.defaultRuntimeFileProvderID";
	private static final long serialVersionUID = 3391423582162422440L;

	/**
	 * Key
	 */
	public static class RuntimeEngineKey implements IRegistryService.IRegistryKey, Serializable {

		private static final long serialVersionUID = 441330945424618114L;
		/** Runtime name */
		private String runtimeName;
		/** File ID */
		private String fileID;

		/**
		 * Create the key
		 * @param fileID source file id
		 * @param runtimeName engine's name
		 */
		public RuntimeEngineKey(String fileID, String runtimeName) {
			this.runtimeName = runtimeName;
			this.fileID = fileID;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey
		 * #match(java.lang.Object)
		 */
		public boolean match(Object o) {
			// Only the runtime name is compared; fileID is ignored. Two engines with the same name
			// from different files are therefore equal keys, and hashCode follows the same rule.
			if (o instanceof RuntimeEngineKey) {
				return runtimeName.equals(((RuntimeEngineKey) o).runtimeName);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return runtimeName.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return this.match(obj);
		}

		// (non-Javadoc)
		// @see com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey#getProviderFileID()
		@Override
		public String getProviderFileID() {
			return fileID;
		}
		
		@Override
		public String toString() {
			// For example, fileID "F1" and name "local" give "F1_local".
			return this.getProviderFileID()+"_"+runtimeName;
		}
	}

	/**
	 * Matcher based on a runtime engine name
	 */
	public static class RuntimeEngineMatcher implements IRegistryService.IRegistryMatcher {
		private String runtimeName;

		/**
		 * Create the matcher
		 * @param runtimeName name
		 */
		public RuntimeEngineMatcher(String runtimeName) {
			this.runtimeName = runtimeName;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher
		 * #match(java.lang.Object)
		 */
		public boolean match(Object o) {
			// This matcher tests keys, not RuntimeEngine items, and compares the name only.
			if (o instanceof RuntimeEngineKey) {
				return runtimeName.equals(((RuntimeEngineKey) o).runtimeName);
			}
			return false;
		}
	}

	/** Host */
	private String host;

	/** Port */
	private String port;

	/** Desc */
	private String description;

	/** User */
	private String user;

	/** Password */
	private String password;

	/** Key */
	private RuntimeEngineKey key;

	/**
	 * Create a new Runtime Engine RegistryItem
	 * @param fileID Definition File Provider Id
	 */
	public RuntimeEngine(String fileID, String runtimeName, String host, String port, String description, String user, String password) {
		// fileID, host, port and runtimeName are required. description, user and password may be
		// null and stay as the defaults.
		Assert.isNotNull(fileID);
		Assert.isNotNull(host);
		Assert.isNotNull(port);
		Assert.isNotNull(runtimeName);
		this.host = host;
		this.port = port;
		this.description = description;
		this.user = user;
		this.password = password;
		this.key = new RuntimeEngineKey(fileID, runtimeName);
	}

	/** configuration name/properties ssociation */
	private Map<String, Properties> confProperties = new HashMap<>();

	/** Current config name */
	private String currentConf = null;

	/**
	 * Add a configuration
	 * @param confName name
	 * @param host host
	 * @param port port
	 * @param user user
	 * @param password pwd
	 */
	public void addConfiguration(String confName, String host, String port, String user, String password) {
		// Only non-null values are stored, because Properties rejects null values. A value left
		// out here falls back to the constructor default in the getters.
		Properties prop = new Properties();
		if (host != null) {
			prop.put("host", host);
		}
		if (port != null) {
			prop.put("port", port);
		}
		if (user != null) {
			prop.put("user", user);
		}
		if (password != null) {
			prop.put("password", password);
		}
		// Adding a configuration under an existing name replaces the previous one.
		confProperties.put(confName, prop);
	}

	/**
	 * @param propName property name
	 * @return a property form the current config, or null
	 */
	private String getConfProperty(String propName) {
		// Returns null when no configuration is selected or the selected name was never added.
		// Each getter then uses its constructor value.
		if (currentConf != null && confProperties.get(currentConf) != null) {
			return confProperties.get(currentConf).getProperty(propName);
		}
		return null;
	}

	/**
	 * @return the user of the current config, or the default value.
	 */
	public String getUser() {
		// A value from the current configuration takes precedence over the constructor value.
		String confValue = getConfProperty("user");
		if (confValue != null) {
			return confValue;
		}
		return user;
	}

	/**
	 * @return the password of the current config, or the default value.
	 */
	public String getPassword() {
		String confValue = getConfProperty("password");
		if (confValue != null) {
			return confValue;
		}
		return password;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.drarara.xdi.designer.core.services.IRegistryService.RegistryItem
	 * #getRegistrationKey()
	 */
	public IRegistryService.IRegistryKey getRegistrationKey() {
		return this.key;
	}

	/**
	 * @return the host of the current config, or the default value.
	 */
	public String getHost() {
		String confValue = getConfProperty("host");
		if (confValue != null) {
			return confValue;
		}
		return host;
	}

	/**
	 * @return the port of the current config, or the default value.
	 */
	public String getPort() {
		String confValue = getConfProperty("port");
		if (confValue != null) {
			return confValue;
		}
		return port;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the key
	 */
	public RuntimeEngineKey getKey() {
		return key;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return key.runtimeName;
	}

	@Override
	public String toString() {
		// Host and port reflect the current configuration, e.g. "dev (localhost:42000)".
		if ((getHost() != null) && (getPort() != null)) {
			StringBuffer buf = new StringBuffer();
			buf.append(getName());
			buf.append(" (");
			buf.append(getHost());
			buf.append(":");
			buf.append(getPort());
			buf.append(")");
			return buf.toString();
		}
		return getName();
	}

	/**
	 * @param conf configuration names to test
	 * @return true if one of the given configuration names is supported.
	 */
	public boolean supportConf(String... conf) {
		// With no names given, the result is false.
		for (String name : conf) {
			if (confProperties.get(name) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the current configuration.
	 * @param conf config name
	 */
	public void setCurrentConf(String conf) {
		// The name is not checked. An unknown name or null makes every getter return the
		// constructor defaults.
		currentConf = conf;
	}
}
