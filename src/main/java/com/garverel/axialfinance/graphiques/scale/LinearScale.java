/*
 * Maps values linearly onto a 0 to 1 share of the scale height. For a zero-length range, every
 * value is placed at 0.5, mid-height.
 */
package com.garverel.axialfinance.graphiques.scale;

/**
 * Échelle linéaire.
 */
public class LinearScale extends Scale {

	public LinearScale(String label) {
		super(label);
	}

	@Override
	protected double toRatio(double value) {
		double length = getRange().getLength();
		return length == 0.0 ? 0.5 : (value - getRange().getMin()) / length;
	}

	@Override
	protected double fromRatio(double ratio) {
		return getRange().getMin() + ratio * getRange().getLength();
	}
}
