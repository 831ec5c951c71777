/*
 * Stand-in for the runtime engine's module service, which is outside code that cannot be had
 * here. Only the nested types that IBaseModuleProvider names; none of their members is called.
 */
package com.indy.engine.core.module;

public interface IModuleService {

	/** A base module of the engine. */
	interface IBaseModule {
	}

	/** An extension offered for a base module. */
	interface IBaseModuleExtension {
	}

	/** The information needed to install a module. */
	interface IModuleInstallationInfo {
	}
}
