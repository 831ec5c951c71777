package com.drarara.xdi.designer.core.services;

/**
 * Observation starts only when listenWorkspace is called, not on creation.
 */
public interface IWorkspaceListener {

	/**
	 * Starts listening to the workspace.
	 *
	 */
	public void listenWorkspace();

}
