/*
 * Averages the window of source values using weights from a second series, indexed by distance
 * from the index, where 0 is the index itself.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;

public class WeightedAverage extends AbstractIndicator {

	private final Series source;
	protected final Series weights;
	protected final int period;

	public WeightedAverage(Series series, Series weight, int window) {
		source = series;
		weights = weight;
		period = window;
	}

	@Override
	public double valueAt(int index) {
		double sum = 0.0d;
		double weightsSum = 0.0d;
		for (int i = 0; i < period; i++) {
			// Weights depend on the offset i and not on the position, so the same profile applies
			// at every index and in either direction.
			double weight = weights.valueAt(i);
			double value = source.valueAt(forward ? index + i : index - i);
			sum += weight * value;
			weightsSum += weight;
		}
		// Dividing by the weight sum normalises the result; weights 2 and 1 on values 10 and 4
		// give 24/3 = 8.
		return sum / weightsSum;
	}
}
