/*
 * A scheduling rule that conflicts with and contains only itself, so jobs sharing one instance run
 * one at a time.
 */
package com.drarara.xdi.designer.core.utils;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class MutexSchedulingRule implements ISchedulingRule {

	public MutexSchedulingRule() {
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		if (rule == this) {
			return true;
		}
		return false;
	}

	@Override
	public boolean contains(ISchedulingRule rule) {
		return isConflicting(rule);
	}

}
