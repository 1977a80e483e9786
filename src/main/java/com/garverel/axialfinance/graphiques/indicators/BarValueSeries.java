/*
 * Exposes the chart's own bars as a parameterless indicator series with zero precision:
 * calculateFrom copies each bar object from the start index into the tick list, and subclasses
 * supply the rest.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

public abstract class BarValueSeries extends BaseIndicator {

	@Override
	public int getPrecision() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		return new Parameter[0];
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres params, int start) {
		this.chart = chart;
		priceData = chart.getTicks();
		resetTicks();

		for (int i = start; i < priceData.getCount(); i++) {
			if (i >= 0 && i < ticks.size()) {
				ticks.set(i, priceData.getTick(i));
			}
		}
	}

	@Override
	public boolean isEditable() {
		return true;
	}
}
