/*
 * Smoothed average prev + alpha·(value − prev), cached per index, with alpha 1/period by default.
 * When the neighbour one step back in the reading direction is cached, one step is applied to it.
 * Otherwise the value is seeded by folding the length values that lead to the index.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

/**
 * Smoothed Moving Average
 *
 */
public class SmoothedMovingAverage extends AbstractIndicator {

	private final Series source;
	private final CachedSeries smma;
	private final double alpha;
	private final int length;

	/**
	 * Constructor - length = 5*period
	 *
	 * @param series the series
	 * @param period     the period
	 */
	public SmoothedMovingAverage(Series series, int period) {
		// The default length is five periods, for example 70 values for period 14.
		this(series, period, 5 * period);
	}

	public SmoothedMovingAverage(Series series, int period, int length) {
		// Period 4 gives alpha 0.25.
		this(series, 1d / period, length);
	}

	/**
	 * Constructor.
	 *
	 * @param series the series
	 * @param smoothing the smoothing
	 * @param length the length
	 */
	public SmoothedMovingAverage(Series series, double smoothing, int length) {
		source = series;
		alpha = smoothing;
		this.length = length;
		smma = new CachedSeries(this::smooth);
	}

	@Override
	public double valueAt(int index) {
		return smma.valueAt(index);
	}

	private double smooth(int index) {
		// Uses cachedValue rather than valueAt, so a missing neighbour does not trigger recursion
		// back through the series.
		Double prev = smma.cachedValue(forward ? index + 1 : index - 1);
		if (prev == null) {
			double init = Double.NaN;
			if (forward) {
				for (int i = index + length - 1; i >= index; i--)
					init = smooth(init, i);
			} else {
				for (int i = index - length + 1; i <= index; i++)
					init = smooth(init, i);
			}
			return init;
		} else {
			return smooth(prev, index);
		}
	}

	/**
	 * In each folding step, a NaN accumulator takes the value and a NaN value keeps the
	 * accumulator, so gaps are skipped; prev 10, value 14 and alpha 0.25 give 11.
	 */
	private double smooth(double prev, int i) {
		double v = source.valueAt(i);
		if (Double.isNaN(prev)) {
			return v;
		} else if (!Double.isNaN(v)) {
			return prev + alpha * (v - prev);
		} else {
			return prev;
		}
	}
}
