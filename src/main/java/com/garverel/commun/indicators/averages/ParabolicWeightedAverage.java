/*
 * Weights start at 2·window − 1 for the value at the index and drop by 3 for each step away.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.Series;

public class ParabolicWeightedAverage extends WeightedAverage {

	public ParabolicWeightedAverage(Series series, int window) {
		super(series, x -> x > window ? 0 : 2 * window - 1 - 3 * x, window);
	}
}
