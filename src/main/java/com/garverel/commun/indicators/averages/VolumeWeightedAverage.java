/*
 * Volume-weighted mean of one price field over the window of ticks ending at the index, or
 * starting there after setForward.
 */
package com.garverel.commun.indicators.averages;

import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.TickSeries;

public class VolumeWeightedAverage extends AbstractIndicator {

	private final TickSeries ticks;
	private final int window;
	/**
	 * Index passed to getPrix to choose the price field.
	 */
	private int priceType;

	public VolumeWeightedAverage(TickSeries ticks, int period, int priceType) {
		this.ticks = ticks;
		window = period;
		this.priceType = priceType;
	}

	@Override
	public double valueAt(int index) {
		double sum = 0.0d;
		double volumes = 0.0d;
		for (int i = 0; i < window; i++) {
			Tick tick = ticks.tickAt(forward ? index + i : index - i);
			long volume = tick.getVolume();
			sum += tick.getPrix(priceType) * volume;
			volumes += volume;
		}
		// Prices 10 and 12 with volumes 100 and 300 give (1000 + 3600)/400 = 11.5.
		return sum / volumes;
	}
}
