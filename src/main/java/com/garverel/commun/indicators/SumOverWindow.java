package com.garverel.commun.indicators;

/**
 * Une série basée sur les Sommes de valeurs d'une autre série sur une période
 * donnée.
 */
public class SumOverWindow extends AbstractIndicator {

	private final Series source;
	private final int window;

	public SumOverWindow(Series series, int window) {
		source = series;
		this.window = window;
	}

	@Override
	public double valueAt(int index) {
		double sum = 0.0d;
		if (forward) {
			for (int i = index + window - 1; i >= index; i--) {
				sum += source.valueAt(i);
			}
		} else {
			// Window ends at index; with window 3 and index 10 it sums positions 8, 9 and 10.
			for (int i = index - window + 1; i <= index; i++) {
				sum += source.valueAt(i);
			}
		}

		// Any NaN in the window makes the sum NaN.
		return sum;
	}
}
