package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

public class DoubleExponentialAverage extends AbstractIndicator {

	private final ExponentialWindowAverage ema2;
	private final ExponentialWindowAverage e2;
	private final Series ema1;

	public DoubleExponentialAverage(Series series, int window) {
		ema2 = new ExponentialWindowAverage(series, window, window);
		ema1 = new CachedSeries(ema2);
		e2 = new ExponentialWindowAverage(ema1, window, window);
	}

	@Override
	public double valueAt(int index) {
		// DEMA combination 2·E1 − E2.
		return 2 * ema1.valueAt(index) - e2.valueAt(index);
	}

	@Override
	public DoubleExponentialAverage setForward() {
		ema2.setForward();
		e2.setForward();
		return this;
	}
}
