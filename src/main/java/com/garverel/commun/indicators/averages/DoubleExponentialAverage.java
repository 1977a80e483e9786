/*
 * Double exponential average 2·E1 − E(E1), built from window averages whose period and length both
 * equal the window.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

public class DoubleExponentialAverage extends AbstractIndicator {

	private final ExponentialWindowAverage firstEma;
	private final ExponentialWindowAverage secondEma;
	private final Series cachedFirstEma;

	public DoubleExponentialAverage(Series series, int window) {
		firstEma = new ExponentialWindowAverage(series, window, window);
		// The first average is cached because valueAt and the second average both read it, the
		// second at many positions.
		cachedFirstEma = new CachedSeries(firstEma);
		secondEma = new ExponentialWindowAverage(cachedFirstEma, window, window);
	}

	@Override
	public double valueAt(int index) {
		return 2 * cachedFirstEma.valueAt(index) - secondEma.valueAt(index);
	}

	@Override
	public DoubleExponentialAverage setForward() {
		// Only the inner averages carry the direction, because valueAt does not read this object's
		// flag.
		firstEma.setForward();
		secondEma.setForward();
		return this;
	}
}
