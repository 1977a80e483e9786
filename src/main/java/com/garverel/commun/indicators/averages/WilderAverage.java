package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.Series;

/**
 * Moving average, exponential with parameter α = 1/n used by J. Welles Wilder
 */
public class WilderAverage extends ExponentialWindowAverage {

	/** Length = 5*period */
	public WilderAverage(Series series, int period) {
		// Alpha 1/period: period 14 gives about 0.071, slower than 2/(period+1).
		super(series, 1.0d / period, 5 * period);
	}

	public WilderAverage(Series series, int period, int length) {
		super(series, 1d / period, length);
	}
}
