/*
 * Arithmetic mean of the window of source values ending at the index, or starting there after
 * setForward.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;

public class SimpleMovingAverage extends AbstractIndicator {

	private final Series source;
	private final int window;

	public SimpleMovingAverage(Series series, int window) {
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
			for (int i = index - window + 1; i <= index; i++) {
				sum += source.valueAt(i);
			}
		}
		// A NaN anywhere in the window makes the mean NaN; 2, 4 and 6 with window 3 give 4.
		return sum / window;
	}
}
