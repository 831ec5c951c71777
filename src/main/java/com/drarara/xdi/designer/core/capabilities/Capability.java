package com.drarara.xdi.designer.core.capabilities;

public class Capability implements ICapability {

	private String name;

	private String category;

	private String enablement;

	private EvaluationMode evaluationMode;

	/**
	 * Constructeur.
	 * @param name
	 *            le nom de la capacité
	 * @param category
	 *            sa catégorie
	 * @param enablement
	 *            le script XPath
	 */
	public Capability(final String name, final String category,
			final String enablement, final ICapability.EvaluationMode evaluationMode) {
		this.name = name;
		this.category = category;
		this.enablement = enablement;
		this.evaluationMode = evaluationMode;
	}

	/**
	 * @return le nom de l'objet.
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            le nom le nouveau de l'objet.
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return la catégorie de la capability.
	 */
	@Override
	public String getCategory() {
		return this.category;
	}

	/**
	 * @param category
	 *            la nouvelle catégorie de la capability.
	 */
	public void setCategory(final String category) {
		this.category = category;
	}

	/**
	 * @return le script XPath associé.
	 */
	@Override
	public String getEnablementScript() {
		return this.enablement;
	}

	/**
	 * @param enablement
	 *            le nouveau script XPath associé.
	 */
	public void setEnablementScript(final String enablement) {
		this.enablement = enablement;
	}

	@Override
	public EvaluationMode getEvaluationMode() {
		return evaluationMode;
	}

	public void setEvaluationMode(final EvaluationMode evaluationMode) {
		this.evaluationMode = evaluationMode;
	}
}
