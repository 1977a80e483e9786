/*
 * Gives the largest source value among the window positions that end at the index, reading
 * backward by default or starting at the index and reading forward after setForward.
 */
package com.garverel.commun.indicators;

public class MaxOverWindow extends AbstractIndicator {

	private final Series source;
	private final int window;

	public MaxOverWindow(Series series, int window) {
		source = series;
		this.window = window;
	}

	@Override
	public double valueAt(int index) {
		double max = Double.NaN;
		for (int i = 0; i < window; i++) {
			max = nanMax(max, source.valueAt(index + (forward ? i : -i)));
		}
		return max;
	}

	/**
	 * NaN entries are skipped, so the result is NaN only when every value in the window is NaN.
	 */
	private double nanMax(double a, double b) {
		if (Double.isNaN(a)) {
			return b;
		} else if (Double.isNaN(b)) {
			return a;
		} else {
			return Math.max(a, b);
		}
	}
}
