/*
 * Recursive exponential average with factor 2/(window+1), cached per index. Each value extends the
 * cached neighbour one step back in the reading direction, or is folded from the start of the
 * unbroken run of valid source values.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

public class ExponentialMovingAverage extends AbstractIndicator {

	private final Series source;
	private final double smooth;
	private final CachedSeries ema = new CachedSeries(this::average);

	public ExponentialMovingAverage(Series series, int window) {
		source = series;
		// A window of 9 gives a smoothing factor of 0.2.
		smooth = 2d / (window + 1);
	}

	@Override
	public double valueAt(int index) {
		return ema.valueAt(index);
	}

	private double average(int index) {
		double value = source.valueAt(index);
		if (Double.isNaN(value)) {
			return Double.NaN;
		}
		int step = forward ? 1 : -1;
		Double previous = ema.cachedValue(index + step);
		if (previous != null) {
			// A cached NaN neighbour marks the start of a run, so the average restarts at the
			// current value.
			return Double.isNaN(previous) ? value : previous + smooth * (value - previous);
		}
		// Iterative: walk back to the first valid point, then fold the average up to the index.
		int start = index;
		while (!Double.isNaN(source.valueAt(start + step))) {
			start += step;
		}
		double average = source.valueAt(start);
		// Folds toward the index; values 10 then 20 with factor 0.2 give 10 + 0.2·10 = 12.
		for (int i = start - step; i != index - step; i -= step) {
			average += smooth * (source.valueAt(i) - average);
		}
		return average;
	}

}
