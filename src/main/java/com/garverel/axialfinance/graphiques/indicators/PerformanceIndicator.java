/*
 * Computes, for each tick, 1 minus the first tick's price divided by that tick's price, using the
 * chosen price field. calculate stores one value per tick in ticks, using null where the
 * computation throws, and then sets the label.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

import java.util.List;

public class PerformanceIndicator extends BaseIndicator {

	public PerformanceIndicator() {
		code = "PRF";
		seriesData = new List[] {ticks};
	}
	
	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param3", ParamType.PRIX);
		param1.setKey("Prix");
		param1.setValue(PriceField.CLOSE);
		return new Parameter[] { param1 };
	}


	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(true);
		return plotSettings;
	}

	@Override
	public void calculate(ChartPanel panel, Parametres parameters) {
		priceData = panel.getTicks();
		int indicePrix = parameters.getInt("Prix");
		
		fillPerformance(indicePrix);
		
		label = getLabel() + " - " + PriceField.fromIndex(indicePrix).getLabel();
	}

	private void fillPerformance(int indicePrix) {
		// ticks is cleared and then appended once per tick, so its length equals the number of
		// ticks.
		ticks.clear();
		for (int index = 0; index < priceData.size(); index++) {
			try {
				double performance = performanceAt(index, indicePrix);
				ticks.add(performance);
			} catch (Exception ex) {
				ticks.add(null);
			}
		}
	}

	private double performanceAt(int index, int indicePrix) {
		// With a first price of 100, a price of 125 gives 1 - 0.8 = 0.2, and a price of 80 gives 1
		// - 1.25 = -0.25. The first tick is always 0. Double division does not throw, so a zero
		// price yields a non-finite value that is stored as is.
		return 1.0 - priceData.getTick(0).getPrix(indicePrix) / priceData.getTick(index).getPrix(indicePrix);
	}
}
