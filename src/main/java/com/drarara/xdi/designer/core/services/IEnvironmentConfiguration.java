package com.drarara.xdi.designer.core.services;

/**
 * Service managing the current Environment configuration among versions
 * 
 * 
 */
public interface IEnvironmentConfiguration {

	/**
	 * Holds the connection details of the engine or agent used by the environment.
	 */
	public static interface EngineConfiguration {

		/**
		 * @return either a Engine object, or an Agent object. The Agent
		 *         interface is currently not public API, so the factory can be
		 *         null in the case this config uses an agent.
		 */
		Object getEngine();

		String getId();

		/**
		 * The port is a String, so callers must parse it when they need a number.
		 */
		String getPort();

		String getHost();

		/**
		 * @return The name of the runtime object for the config, either the
		 *         engine ID or the Agent ID
		 */
		String getName();

		String getLogin();

		/**
		 * @return the password encrypted or unencrypted depending on the engine
		 *         object implementation
		 */
		String getPassword();
	}

	/**
	 * The current configuration; setEngineConfiguration replaces it with a whole new object.
	 */
	EngineConfiguration getEngineConfiguration();

	void setEngineConfiguration(EngineConfiguration engineConfiguration);
}
