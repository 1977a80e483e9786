package com.garverel.axialfinance.graphiques.scale;

/**
 * Graduation d'une échelle, avec son libellé.
 */
public abstract class ScaleLine {

	/**
	 * Set once at construction, from the value each subclass passes up; there is no setter.
	 */
	private final String label;

	protected ScaleLine(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
