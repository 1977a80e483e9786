/*
 * Square root of the mean of squared source values over the window ending at the index; it has no
 * forward flag, so it always reads backward.
 */
package com.garverel.commun.indicators;

public class RootMeanSquare implements Series {

	private final Series source;
	private final int window;

	public RootMeanSquare(Series series, int window) {
		source = series;
		this.window = window;
	}

	@Override
	public double valueAt(int index) {
		double sumX2 = 0.0d;
		for (int i = index - window + 1; i <= index; i++) {
			double x = source.valueAt(i);
			sumX2 += x * x;
		}
		// Values 3 and 4 with window 2 give sqrt(25/2) ≈ 3.54.
		return Math.sqrt(sumX2 / window);
	}

}
