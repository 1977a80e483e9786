package com.garverel.axialfinance.graphiques.scale;

/**
 * Échelle linéaire pour des colonnes (volumes, histogrammes) : la plage part toujours de zéro.
 */
public class ColumnScale extends LinearScale {

	public ColumnScale(String label) {
		super(label);
	}

	@Override
	public void setRange(ChartDataKey range) {
		// Widens the range to include zero: [5, 20] becomes [0, 20], and [-3, -1] becomes [-3, 0].
		super.setRange(new ChartDataKey(Math.min(0.0, range.getMin()), Math.max(0.0, range.getMax())));
	}
}
