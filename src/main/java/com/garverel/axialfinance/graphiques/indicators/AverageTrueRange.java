/*
 * Plots the average true range of the chart's ticks as an oscillator, with the averaging period
 * taken from Periode. calculateFrom builds a TrueRange over the chart ticks, wraps it in a
 * CachedSeries and feeds it to an ExponentialWindowAverage. It then writes the values from
 * pricesIndex to the last tick. buildLabel names the plot with the period.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

public class AverageTrueRange extends BaseIndicator {

	public AverageTrueRange() {
		super();
		code = "ATR";
		seriesData = new List[] { ticks };
	}

	@Override
	public int getPrecision() {
		return 3;
	}

	@Override
	public boolean isOscillator() {
		return true;
	}

	@Override
	public Parameter[] getParameters() {
		var period = new Parameter("param1", ParamType.INT);
		period.setKey("Periode");
		period.setMinimum(1);
		period.setNumber(12d);

		return new Parameter[] { period };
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
	public void calculateFrom(ChartPanel chartPanel, Parametres indicatorParams, int pricesIndex) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();
		int averagePeriod = indicatorParams.getInt("Periode");

		buildLabel(indicatorParams);
		// Values are written by index with ticks.set rather than appended, so resetTicks runs
		// before the loop.
		resetTicks();

		var tr = new TrueRange(priceData::get);
		Series ema = new ExponentialWindowAverage(new CachedSeries(tr), averagePeriod, averagePeriod);
		// Only indices from pricesIndex onward are recomputed; earlier entries are not touched
		// here.
		for (int i = pricesIndex; i < priceData.size(); i++) {
			try {
				ticks.set(i, ema.valueAt(i));
			} catch (Exception e) {
				if (i >= 0 && i < ticks.size())
					ticks.set(i, null);
			}
		}
	}

	private void buildLabel(Parametres indicatorParams) {
		int averagePeriod = indicatorParams.getInt("Periode");
		// The period is read again from the parameters, so the label matches the set passed in.
		label = getLabel() + " " + averagePeriod + " " + Messages.getLocalizedString("word.periods");
	}
}
