/*
 * Weights rise and then fall across the window; window 5 gives 1, 2, 3, 2, 1 moving outward from
 * the index.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.Series;

public class TriangularMovingAverage extends WeightedAverage {

	public TriangularMovingAverage(Series series, int window) {
		super(series, x -> {
			if (x > window) {
				return 0;
			} else {
				return x < window / 2 ? x + 1 : window - x;
			}
		}, window);
	}
}
