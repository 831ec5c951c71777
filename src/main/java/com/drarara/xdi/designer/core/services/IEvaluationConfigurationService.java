package com.drarara.xdi.designer.core.services;

/**
 * Service managing the current Evaluation configuration among versions
 *
 */
public interface IEvaluationConfigurationService {

	/**
	 * Receives both the previous and the new configuration name, so listeners can react to the
	 * change.
	 */
	public interface IConfigurationChangeListener {
		void configurationChanged(String oldName, String newName);
	}

	/**
	 * Add a listener for evaluation configuration change
	 * 
	 * @param listener
	 */
	void addListener(IConfigurationChangeListener listener);

	/**
	 * Remove an evaluation listener
	 * 
	 * @param listener
	 */
	void removeListener(IConfigurationChangeListener listener);

	/**
	 * @return The name of the current evaluation configuration
	 */
	String getCurrentConfigurationName();

	/**
	 * Set the new configuration name
	 * 
	 * @param newCOnfigurationName
	 * @param nofifyListener
	 *            If true, register listeners should be notified
	 */
	void setCurrentConfigurationName(String newCOnfigurationName, boolean nofifyListener);

}
