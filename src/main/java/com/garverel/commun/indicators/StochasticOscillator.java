/*
 * Places the close at the index between the lowest low and the highest high of the window, as a
 * percentage: 0 at the low and 100 at the high. The window extremes come from MaxOverWindow and
 * MinOverWindow, which setForward must also switch so that both read in the same direction.
 */
package com.garverel.commun.indicators;

import com.garverel.axialfinance.commons.PriceField;

/**
 * Stochastic Oscillator Implementation
 */
public class StochasticOscillator extends AbstractIndicator {

	private final Series close;
	private final AbstractIndicator highest;
	private final AbstractIndicator lowest;

	public StochasticOscillator(Series series, int period) {
		this(series, series, series, period);
	}

	/**
	 * Tick input is split into close, high and low price series; high and low are cached because
	 * each window scan rereads them.
	 */
	public StochasticOscillator(TickSeries ticks, int period) {
		this(new TickPriceSeries(ticks, PriceField.CLOSE.getIndex()), new CachedSeries(new TickPriceSeries(ticks, PriceField.HIGH.getIndex())),
				new CachedSeries(new TickPriceSeries(ticks, PriceField.LOW.getIndex())), period);
	}

	public StochasticOscillator(Series closeSeries, Series highSeries, Series lowSeries, int period) {
		close = closeSeries;
		highest = new MaxOverWindow(highSeries, period);
		lowest = new MinOverWindow(lowSeries, period);
	}

	@Override
	public double valueAt(int index) {
		double max = highest.valueAt(index);
		double min = lowest.valueAt(index);
		// A flat window would divide by zero, so widening the range by 1 gives 100·(close − min),
		// for example 0 when the close equals the low.
		if (max == min) { // éviter la division par 0
			max += 1;
		}
		return 100 * (close.valueAt(index) - min) / (max - min);
	}

	@Override
	public AbstractIndicator setForward() {
		highest.setForward();
		lowest.setForward();
		return super.setForward();
	}
}
