package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.graphiques.FrameType;

/**
 * Réglages d'un carnet d'ordres en histogramme par prix (fenêtre {@link CarnetWindow}).
 */
public class HistogramOrderBookSettings extends OrderBookSettings {

	public HistogramOrderBookSettings() {
		// 320 x 520 is used only when no last size has been saved for CARNET_HISTO.
		super(FrameType.CARNET_HISTO, 320, 520);
	}
}
