/*
 * Hull average: a linear weighted average, over floor(√period) values, of 2·LWA(period/2) −
 * LWA(period).
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

public class HullMovingAverage extends AbstractIndicator {

	private final LinearWeightedAverage s1;
	private final LinearWeightedAverage s2;
	private final LinearWeightedAverage s3;

	public HullMovingAverage(Series series, int period) {
		s1 = new LinearWeightedAverage(series, period / 2);
		s2 = new LinearWeightedAverage(series, period);
		// Period 16 gives a half period of 8 and a final length of 4; period 10 gives 5 and 3.
		int periodSqrt = (int) Math.floor(Math.sqrt(period));
		// The combined series is cached because the outer average reads each position from several
		// indices.
		s3 = new LinearWeightedAverage(new CachedSeries(x -> 2 * s1.valueAt(x) - s2.valueAt(x)), periodSqrt);
	}

	@Override
	public double valueAt(int index) {
		return s3.valueAt(index);
	}

	@Override
	public HullMovingAverage setForward() {
		// All three averages must switch together, because valueAt only delegates to s3.
		s1.setForward();
		s2.setForward();
		s3.setForward();
		return this;
	}
}
