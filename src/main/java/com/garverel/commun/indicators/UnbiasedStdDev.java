/*
 * Scales the population deviation by sqrt(n/(n−1)), for example sqrt(3/2) ≈ 1.22 for a window of
 * 3.
 */
package com.garverel.commun.indicators;

public class UnbiasedStdDev extends StandardDeviation {

	public UnbiasedStdDev(Series series, int window) {
		super(series, window);
	}

	@Override
	public double valueAt(int index) {
		return super.valueAt(index) * Math.sqrt(window / (window - 1.0d));
	}
}
