/*
 * Computes a double exponential moving average of bar prices over a user-set period and stores one
 * value per bar in ticks, the single registered series. Each call to calculate rebuilds the whole
 * list from a TickPriceSeries wrapped in CachedSeries and fed to DoubleExponentialAverage.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.DoubleExponentialAverage;

import java.util.List;

/**
 * DEMA: Double Exponential Moving Average
 *
 */
public class DoubleExponentialMovingAverage extends BaseIndicator {

	public DoubleExponentialMovingAverage() {
		code = "DEMA";
		seriesData = new List[] { this.ticks };
		color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param1", ParamType.INT);
		// The key "Periode" is the name calculate reads back with params.getInt, so the two must
		// match.
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(10);
		return new Parameter[] { param1 };
	}

	@Override
	public LineStyle[] getLineStyles() {
		LineStyle lineStyle = new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_BI,
				getDefaultColor(), getLineWidth(), LineStyle.DASH0);
		LineStyle[] styles = { lineStyle };
		return styles;
	}

	@Override
	public ChartType[] getLineTypes(int index) {
		// The same four choices are returned whatever the index.
		ChartType[] types = { ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI };
		return types;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void calculate(ChartPanel pChart, Parametres params) {
		this.priceData = pChart.getTicks();
		int periods = params.getInt("Periode");

		// Clearing first and then adding once per bar leaves ticks with exactly priceData.size()
		// entries, index-aligned with the bars.
		ticks.clear();
		Series priceSerie = new CachedSeries(new TickPriceSeries(priceData::getTick));
		Series dema = new DoubleExponentialAverage(priceSerie, periods);

		for (int i = 0; i < priceData.size(); i++) {
			try {
				ticks.add(dema.valueAt(i));
			} catch (Exception e) {
				// The null keeps this bar's slot, so every later value stays at its bar's index.
				ticks.add(null);
			}
		}
	}

}
