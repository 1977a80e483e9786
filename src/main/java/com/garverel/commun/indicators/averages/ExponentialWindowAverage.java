package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;

/**
 * A Moving Average with weights decaying exponentially. The weight of nth
 * observation in a window of size k is given by w(n) = (1-α)^n where α is the
 * decay factor, a number between 0 and 1.
 */
public class ExponentialWindowAverage extends AbstractIndicator {

	private final Series source;
	protected final double alpha;
	private final int length;

	/** Length = 5*period */
	public ExponentialWindowAverage(Series series, int period) {
		this(series, period, 5 * period);
	}

	public ExponentialWindowAverage(Series series, int period, int length) {
		// Period 9 gives alpha 0.2.
		this(series, 2d / (period + 1), length);
	}

	public ExponentialWindowAverage(Series series, double smoothing, int length) {
		source = series;
		alpha = smoothing;
		this.length = length;
	}

	@Override
	public double valueAt(int index) {
		double value = source.valueAt(index);
		if (Double.isNaN(value)) {
			return Double.NaN;
		}
		// The current point always has weight 1; a NaN current point yields NaN.
		double sum = value; // initialisation
		double weights = 1; // initialisation
		double newWeight = 1; // initialisation
		for (int i = 1; i < length; i++) {
			double x = source.valueAt(forward ? index + i : index - i);
			if (!Double.isNaN(x)) {
				// Weight decays only per valid point, so gaps do not age older values.
				newWeight *= (1 - alpha);
				weights += newWeight; // somme des poids
				sum += newWeight * x; // somme pondérée
			}
		}
		// Normalised by the weight sum, so a short history still gives a true average.
		return sum / weights;
	}
}
