/*
 * Weights fall linearly from period at the index to 1 at the farthest value in the window.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.Series;

public class LinearWeightedAverage extends WeightedAverage {

	public LinearWeightedAverage(Series source, int period) {
		super(source, x -> x > period ? 0 : period - x, period);
	}
}
