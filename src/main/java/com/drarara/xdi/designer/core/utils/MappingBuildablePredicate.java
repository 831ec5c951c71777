package com.drarara.xdi.designer.core.utils;

import com.drarara.xdi.designer.core.services.ICacheService;

import java.util.function.Predicate;

import org.apache.logging.log4j.Logger;
import org.eclipse.emf.common.util.URI;

/**
 * A predicate that checks if a Platform resource is eligible to be generated in
 * a Process (model build, etc...) without the need to load the resource.
 *
 */
public class MappingBuildablePredicate implements Predicate<URI> {

	private ICacheService cacheService;
	private Logger logger;

	/**
	 * The reason for each rejection goes to the given logger.
	 */
	public static Predicate<URI> of(ICacheService cacheService, Logger logger) {
		return new MappingBuildablePredicate(cacheService, logger);
	}

	private MappingBuildablePredicate(ICacheService cacheService, Logger logger) {
		this.cacheService = cacheService;
		this.logger = logger;
	}

	/**
	 * Test that the resource can be build based on information from cache service
	 * without loading (parsing) the resource.
	 */
	@Override
	public boolean test(URI modelURI) {
		// Checks run in order, and once one fails the later ones are skipped, so only the first
		// reason is logged.
		boolean res = true;

		ICacheService.SourceState srcState = cacheService.getSourceState(modelURI);
		if (srcState == null) {
			logger.warn(() -> String.format("Unknown source %s", modelURI));
			// A source missing from the cache is rejected.
			return false;// unknown state=not checked. Take the safe route
		}
		if (!srcState.sourceExists()) {
			logger.warn(
					() -> String.format("Skip %s because the resource does not exist in the index", modelURI));
			res = false;
		}
		if (res) {
			if (srcState.isMissingCrossReference()) {
				logger.info(() -> String.format("Skip %s because of missing crossRefs", modelURI));
				res = false;
			}
		}
		if (res) {
			// Any entry in the unparsed-resources map rejects the resource.
			if (cacheService.getCacheState().getUnparsedResources().get(modelURI) != null) {
				logger.info(() -> String.format("Skip build %s because resource cannot be parsed", modelURI));
				res = false;
			}
		}
		if (res) {
			if (srcState.hasBrokenRequirements()) {
				logger.info(() -> String.format("Skip build %s because resource requirements are broken", modelURI));
				res = false;
			}
		}
		// An unsynchronized source is rejected last, with no log message.
		res = res && srcState.isSync();

		return res;
	}

}
