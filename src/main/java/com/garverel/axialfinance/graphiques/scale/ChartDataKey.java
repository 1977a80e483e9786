/*
 * Immutable value range of a scale. getLength returns max minus min, and LinearScale treats a zero
 * length as a flat range.
 */
package com.garverel.axialfinance.graphiques.scale;

/**
 * Plage de valeurs d'une échelle, bornes incluses.
 */
public class ChartDataKey {

	private final double min;
	private final double max;

	public ChartDataKey(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getLength() {
		return max - min;
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
