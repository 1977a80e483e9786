package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

public class TripleExponentialAverage extends AbstractIndicator {

	private ExponentialWindowAverage ema1;
	private Series ema2;
	private ExponentialWindowAverage e2;
	private Series e3;
	private ExponentialWindowAverage e4;

	public TripleExponentialAverage(Series series, int period) {
		ema1 = new ExponentialWindowAverage(series, period, period);
		// Cached because each layer re-reads period points of the layer below.
		ema2 = new CachedSeries(ema1);
		e2 = new ExponentialWindowAverage(ema2, period, period);
		e3 = new CachedSeries(e2);
		e4 = new ExponentialWindowAverage(e3, period, period);
	}

	@Override
	public double valueAt(int index) {
		// TEMA combination 3·E1 − 3·E2 + E3.
		return 3 * ema2.valueAt(index) - 3 * e3.valueAt(index) + e4.valueAt(index);
	}

	@Override
	public TripleExponentialAverage setForward() {
		// Cached layers follow their sources' direction, but cache entries already filled keep old
		// values.
		ema1.setForward();
		e2.setForward();
		e4.setForward();
		return this;
	}
}
