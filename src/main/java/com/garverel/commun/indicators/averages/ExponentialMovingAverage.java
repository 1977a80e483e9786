package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;

public class ExponentialMovingAverage extends AbstractIndicator {

	private final Series source;
	private final double smooth;

	public ExponentialMovingAverage(Series series, int window) {
		source = series;
		smooth = 2d / (window + 1);
	}

	@Override
	public double valueAt(int index) {
		double value = source.valueAt(index);
		if (Double.isNaN(value)) {
			return Double.NaN;
		}
		// Recursive: depth grows with the distance to the first NaN, which can overflow the stack
		// on long histories.
		double previous = valueAt(index + (forward ? 1 : -1));
		if (Double.isNaN(previous)) {
			// The first valid point seeds the average with its own value.
			return value;
		} else {
			return previous + smooth * (value - previous);
		}
	}

}
