/*
 * Fits a least-squares line through the window of source values, using positions as X, and returns
 * the fitted value at the index itself.
 */
package com.garverel.commun.indicators;

public class RegressionEndValue extends AbstractIndicator {

	private final Series source;
	private final int window;

	public RegressionEndValue(Series series, int window) {
		source = series;
		this.window = window;
	}

	@Override
	public double valueAt(int index) {
		LinearRegression lr = new LinearRegression();
		if (forward) {
			for (int i = index + window - 1; i >= index; i--) {
				lr.add(i, source.valueAt(i));
			}
		} else {
			for (int i = index - window + 1; i <= index; i++) {
				lr.add(i, source.valueAt(i));
			}
		}
		// With a window of 1, predict returns the single source value directly.
		return lr.predict(index);
	}

}
