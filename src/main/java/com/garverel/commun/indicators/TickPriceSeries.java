package com.garverel.commun.indicators;

import com.garverel.commons.Tick;

public class TickPriceSeries implements Series {

	private int priceType = 0;
	private TickSeries ticks;

	/**
	 * Initialise la série par rapport au prix de type 0.
	 * 
	 * @param ticks la série des ticks de référence
	 */
	public TickPriceSeries(TickSeries ticks) {
		this.ticks = ticks;
	}

	/**
	 * Initialise la série par rapport au prix s'un type précis.
	 * 
	 * @param ticks     la série des ticks de référence
	 * @param priceType le type de prix des valeurs
	 */
	public TickPriceSeries(TickSeries ticks, int priceType) {
		this.ticks = ticks;
		this.priceType = priceType;
	}

	@Override
	public double valueAt(int index) {
		Tick tick = ticks.tickAt(index);
		// A missing tick reads as NaN so downstream indicators can skip or propagate it.
		return tick != null ? tick.getPrix(priceType) : Double.NaN;
	}
}
