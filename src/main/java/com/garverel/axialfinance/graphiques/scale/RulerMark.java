package com.garverel.axialfinance.graphiques.scale;

/**
 * Graduation placée à une position de l'échelle.
 */
public abstract class RulerMark extends ScaleLine {

	private final double position;

	protected RulerMark(String label, double position) {
		super(label);
		this.position = position;
	}

	/** Position en pixels de la graduation. */
	public double getPosition() {
		// In pixels within the area passed to computeTicks. It is fixed at construction.
		return position;
	}
}
