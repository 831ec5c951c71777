/*
 * Creates Eclipse jobs that run a build delegate. createJob takes a name, a delegate whose run
 * returns an IStatus, a scheduling rule and a job family.
 */
package com.drarara.xdi.designer.core.services;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Factory of the jobs running a build delegate
 *
 */
public interface IMappingBuildJobFactory {
	public interface IBuilderDelegate {
		IStatus run(IProgressMonitor progressMonitor);
	}

	Job createJob(final String objectName, final IBuilderDelegate jobRunner,
			final ISchedulingRule workspaceRule, final Object family);

}
