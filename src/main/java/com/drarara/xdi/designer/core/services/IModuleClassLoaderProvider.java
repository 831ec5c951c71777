package com.drarara.xdi.designer.core.services;

/**
 * Service that return a class loader for a given module, and provide the method
 * to release the class loader
 * 
 */
public interface IModuleClassLoaderProvider {

	/**
	 * 
	 * @return the classLoader if it is instantiable, throws ExceptionService
	 *         otherwise
	 */
	public ClassLoader getClassLoader(ClassLoader tccl, String moduleID, ClassLoaderValidator validator)
			throws Exception, ModuleServiceException;

	/**
	 * Close the classloader attached to the moduleId
	 * 
	 * @param moduleId
	 */
	public void closeClassLoader(String moduleId);

	/**
	 * Checks a class loader and throws to reject it.
	 */
	public interface ClassLoaderValidator {
		public void checkClassLoader(ClassLoader classLoader) throws Exception;
	}

	/**
	 * Carries a message, and optionally the exception that caused the failure.
	 */
	public static class ModuleServiceException extends Exception {
		public ModuleServiceException(String message) {
			super(message);
		}

		public ModuleServiceException(String message, Exception e) {
			super(message, e);
		}
	}
}
