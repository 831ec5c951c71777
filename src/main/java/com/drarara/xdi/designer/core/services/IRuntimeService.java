/*
 * Declares preparing and running a session for a job URI and publishing to a URI, each reporting
 * failure as a RuntimeServiceException wrapping the cause.
 */
package com.drarara.xdi.designer.core.services;

import java.net.URI;

public interface IRuntimeService {

	String prepareSession(URI jobUri) throws RuntimeServiceException;

	String runSession(URI jobUri) throws RuntimeServiceException;

	void publish(URI publishURI, boolean inProgress) throws RuntimeServiceException;

	class RuntimeServiceException extends Exception {

		public RuntimeServiceException(String message, Exception ex) {
			super(message, ex);
		}

	}

}
