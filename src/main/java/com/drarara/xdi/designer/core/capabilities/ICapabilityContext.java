package com.drarara.xdi.designer.core.capabilities;

public interface ICapabilityContext {

	/**
	 * Permet de retourner un service de capacité lié à l'objet de l'outil.
	 * @param category
	 *            la catégorie
	 * @return le provider des fournisseurs des capacités possédées par l'objet
	 *         de l'outil dans la catégorie spécifiée.
	 */
	ICapabilityProvider getCapacityProvider(final String category,
			final String type);

	boolean isSupported(final ICapability capability) throws Exception;

	Object getEvaluationTarget(final ICapability capability);
}
