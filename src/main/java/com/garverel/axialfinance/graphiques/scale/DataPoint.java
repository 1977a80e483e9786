/*
 * A scale tick that keeps its numeric value, together with the label and pixel position it gets
 * from RulerMark.
 */
package com.garverel.axialfinance.graphiques.scale;

/**
 * Graduation portant une valeur.
 */
public class DataPoint extends RulerMark {

	private final double value;

	public DataPoint(double value, String label, double position) {
		super(label, position);
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
