/*
 * Exponential average whose smoothing factor is recomputed at each index from the up/down ratio: a
 * steady trend gives the full 2/(period+1), and a balanced market drives it toward 0.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.UpDownRatio;

/**
 * Adaptive Moving Average.
 */
public class AdaptiveMovingAverage extends AbstractIndicator {

	private final Series source;
	private final UpDownRatio udRatio;
	private final int period;

	public AdaptiveMovingAverage(Series series, int window) {
		source = series;
		period = window;
		udRatio = new UpDownRatio(series, period);
	}

	@Override
	public double valueAt(int index) {
		// With period 9 and a ratio of −0.5, alpha = 2·0.5/10 = 0.1.
		double alpha = 2 * Math.abs(udRatio.valueAt(index)) / (period + 1);
		// A new window average of length period is built on each call, so each index uses its own
		// alpha.
		ExponentialWindowAverage now = new ExponentialWindowAverage(source, alpha, period);
		if (forward) {
			now.setForward();
		}
		return now.valueAt(index);
	}

	@Override
	public AdaptiveMovingAverage setForward() {
		// Both flags are needed, since valueAt passes this object's flag to each new average.
		super.setForward();
		udRatio.setForward();
		return this;
	}
}
