/*
 * Population standard deviation of the window of source values ending at the index, or starting
 * there after setForward, computed from sums of values and squares.
 */
package com.garverel.commun.indicators;

public class StandardDeviation extends AbstractIndicator {

	protected final Series source;
	protected final int window;

	public StandardDeviation(Series series, int window) {
		source = series;
		this.window = window;
	}

	@Override
	public double valueAt(int index) {
		double sumX = 0.0d;
		double sumX2 = 0.0d;
		if (forward) {
			for (int i = index + window - 1; i >= index; i--) {
				double x = source.valueAt(i);
				sumX += x;
				sumX2 += x * x;
			}
		} else {
			for (int i = index - window + 1; i <= index; i++) {
				double x = source.valueAt(i);
				sumX += x;
				sumX2 += x * x;

			}
		}
		// Computes sqrt(mean of squares − square of mean); for 1, 2, 3 this is sqrt(14/3 − 4) ≈
		// 0.816.
		return Math.sqrt(sumX2 / window - Math.pow(sumX / window, 2));
	}
}
