package com.garverel.axialfinance.graphiques.commons;

/**
 * Réglages d'échelle d'un indicateur tracé : libellé du type de valeurs, échelle verrouillée en
 * pourcentage, nombre d'intervalles et bornes.
 */
public class GraphStyleSettings {

	private String label;
	private boolean locked;
	private int count;
	private double maxValue;
	private double minValue;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	@Override
	public String toString() {
		// Example: label "double", locked, bounds 0 and 100, count 5 gives "double % [0.0, 100.0]
		// /5". A null label prints as "null".
		return label + (locked ? " %" : "") + " [" + minValue + ", " + maxValue + "] /" + count;
	}
}
