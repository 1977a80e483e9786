package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.awt.Rectangle;

/**
 * Place d'un indicateur dans la legende du graphe : son cadre, en pixels de la zone du graphe.
 */
public class FrameState {

	private final IndicatorWrapper indicator;
	private final Rectangle bounds;

	/**
	 * The rectangle is kept as given, so later changes by the caller show here.
	 */
	public FrameState(IndicatorWrapper indicator, Rectangle bounds) {
		this.indicator = indicator;
		this.bounds = bounds;
	}

	public IndicatorWrapper getIndicator() {
		return indicator;
	}

	public Rectangle getBounds() {
		return bounds;
	}
}
