/*
 * Produces a line from a user-chosen price field over a user-set period, with one value per bar in
 * ticks, the single registered series. calculateFrom rewrites values only from a given bar onward.
 * Each value comes from RegressionEndValue applied to a TickPriceSeries of that field. A bar whose
 * value throws gets null.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.RegressionEndValue;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

import java.util.List;

/**
 * Line computed on the chosen price field over the given number of periods.
 *
 */
public class SimpleMovingAverage extends BaseIndicator {

	public SimpleMovingAverage() {
		code = "CRL";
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
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(10);

		// This defaults to the median price, and calculateFrom reads it back as an int under the
		// key "Prix".
		Parameter param3 = new Parameter("param3", ParamType.PRIX);
		param3.setKey("Prix");
		param3.setValue(PriceField.MEDIAN);

		return new Parameter[] { param1, param3 };
	}

	@Override
	public LineStyle[] getLineStyles() {
		LineStyle[] styles = { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_BI,
				getDefaultColor(), getLineWidth(), LineStyle.DASH0) };
		return styles;
	}

	@Override
	public ChartType[] getLineTypes(int index) {
		ChartType[] types = { ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI };
		return types;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void calculateFrom(ChartPanel pChart, Parametres pParams, int first) {
		this.chart = pChart;
		this.priceData = pChart.getTicks();
		int periods = pParams.getInt("Periode");
		int priceField = pParams.getInt("Prix");

		// The set calls below replace entries rather than add them, so after this reset ticks must
		// hold a slot for every bar up to priceData.size() - 1.
		resetTicks();
		Series priceSerie = new TickPriceSeries(priceData::getTick, priceField);
		Series sm = new RegressionEndValue(priceSerie, periods);

		// Bars before first are not written here and keep their current values.
		for (int i = first; i < priceData.size(); i++) {
			try {
				ticks.set(i, sm.valueAt(i));
			} catch (Exception e) {
				// The bounds check keeps the fallback from throwing when i has no slot in ticks.
				if (i >= 0 && i < ticks.size())
					ticks.set(i, null);
			}
		}
	}
}
