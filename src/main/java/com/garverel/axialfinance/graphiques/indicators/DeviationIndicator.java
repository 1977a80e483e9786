/*
 * Plots, for each tick from startIndex, the root mean square of the residuals between prices and a
 * least-squares line fitted over the trailing window. The result is shown as an oscillator.
 * calculateFrom wraps the chosen price field as a Series, fits the line with buildWindow, and then
 * evaluates RootMeanSquare over the residual series at that index. Failed points become null.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.LinearRegression;
import com.garverel.commun.indicators.RootMeanSquare;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

import java.util.List;

public class DeviationIndicator extends BaseIndicator {
	
	public DeviationIndicator() {
		code = "STE"; // deviation standard erreur
		seriesData = new List[] {ticks};
	}
	
	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public boolean isOscillator() {
		return true;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(2);
		param1.setNumber(10);

		Parameter param2 = new Parameter("param3", ParamType.PRIX);
		param2.setKey("Prix");
		param2.setValue(PriceField.CLOSE);

		return new Parameter[] { param1,param2 };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(false);
		return plotSettings;
	}
	
	@Override
	public void calculateFrom(ChartPanel panel, Parametres parameters, int startIndex) {
		this.chart = panel;
		priceData = panel.getTicks();
		// The window comes from "Periode", whose minimum of 2 keeps at least two points in each
		// fit.
		int widow = parameters.getInt("Periode");
		int indicePrix = parameters.getInt("Prix");
		
		// Results are written with set, so ticks must already have an entry at every index that is
		// written.
		resetTicks();
		TickPriceSeries prices = new TickPriceSeries(priceData::getTick, indicePrix);
		for (int index = startIndex; index < priceData.size(); index++) {
			try {
				LinearRegression lr = buildWindow(prices, index, widow);
				// Every residual the RMS visits is measured against the single line fitted for the
				// window ending at index.
				Series errorSeries = i -> prices.valueAt(i) - lr.predict(i);
				Series rms  = new RootMeanSquare(errorSeries, widow);
				ticks.set(index, rms.valueAt(index));
			} catch (Exception ex) {
				if (index < 0 || index >= ticks.size()) {
					continue;
				}
				ticks.set(index, null);
			}
		}
		label = getLabel() + " " + widow + " " + Messages.getLocalizedString("word.periods") + " - " + PriceField.fromIndex(indicePrix).getLabel();
	}
	
	private LinearRegression buildWindow(Series priceSeries, int index, int window) {
		LinearRegression lr = new LinearRegression();
		// The window covers index - window + 1 through index, inclusive. For example, window 10 at
		// index 15 fits points 6 to 15, using the tick index as x.
		for (int j = index - window + 1; j <= index; j++) {
			lr.add(j, priceSeries.valueAt(j));
		}
		return lr;
	}
}
