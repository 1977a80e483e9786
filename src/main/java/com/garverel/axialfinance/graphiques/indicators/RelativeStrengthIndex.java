package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.TickPriceSeries;

import java.util.List;

/**
 * Relative strength index of the volatility (the chart view of the trading indicator RVI): the RSI
 * formula 100 - 100 / (1 + rises / falls) applied to the bar-to-bar changes, over Periode bars, of
 * the standard deviation of the close over Periode bars.
 */
public class RelativeStrengthIndex extends BaseIndicator {

	public RelativeStrengthIndex() {
		code = "RVI";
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
	public double[] getLevels() {
		return new double[] { 30, 70 };
	}

	@Override
	public Parameter[] getParameters() {
		Parameter period = new Parameter("param1", ParamType.INT);
		period.setKey("Periode");
		period.setMinimum(1);
		period.setNumber(10);
		return new Parameter[] { period };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("entier");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(false);
		return plotSettings;
	}

	@Override
	public void calculate(ChartPanel chart, Parametres params) {
		priceData = chart.getTicks();
		int period = params.getInt("Periode");
		Series std = new CachedSeries(new StandardDeviation(new CachedSeries(new TickPriceSeries(priceData::getTick)), period));
		ticks.clear();
		for (int i = 0; i < priceData.size(); i++) {
			// The first change needs a deviation one bar before a full window.
			if (i < 2 * period - 1) {
				ticks.add(null);
				continue;
			}
			double rises = 0;
			double falls = 0;
			for (int j = i - period + 1; j <= i; j++) {
				double variation = std.valueAt(j) - std.valueAt(j - 1);
				if (variation >= 0) {
					rises += variation;
				} else {
					falls -= variation;
				}
			}
			// As in the trading indicator, a window with no fall, rising or flat, gives 100.
			if (falls == 0) {
				ticks.add(100.0);
				continue;
			}
			double value = 100 - 100 / (1 + rises / falls);
			ticks.add(Double.isFinite(value) ? value : null);
		}
		label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");
	}
}
