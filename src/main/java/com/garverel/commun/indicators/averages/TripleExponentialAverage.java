/*
 * Triple exponential average 3·E1 − 3·E2 + E3, in which each stage is a window average of the
 * previous stage, with period and length both set to the period.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

public class TripleExponentialAverage extends AbstractIndicator {

	private ExponentialWindowAverage firstEma;
	private Series cachedFirstEma;
	private ExponentialWindowAverage secondEma;
	private Series cachedSecondEma;
	private ExponentialWindowAverage thirdEma;

	public TripleExponentialAverage(Series series, int period) {
		firstEma = new ExponentialWindowAverage(series, period, period);
		// The first two stages are cached because valueAt and the next stage read them at many
		// positions.
		cachedFirstEma = new CachedSeries(firstEma);
		secondEma = new ExponentialWindowAverage(cachedFirstEma, period, period);
		cachedSecondEma = new CachedSeries(secondEma);
		thirdEma = new ExponentialWindowAverage(cachedSecondEma, period, period);
	}

	@Override
	public double valueAt(int index) {
		return 3 * cachedFirstEma.valueAt(index) - 3 * cachedSecondEma.valueAt(index) + thirdEma.valueAt(index);
	}

	@Override
	public TripleExponentialAverage setForward() {
		// Only the stage averages hold the direction, because valueAt does not read this object's
		// flag.
		firstEma.setForward();
		secondEma.setForward();
		thirdEma.setForward();
		return this;
	}
}
