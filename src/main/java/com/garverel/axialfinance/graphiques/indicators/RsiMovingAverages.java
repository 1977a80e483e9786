/*
 * Plots an RSI together with a short and a long simple moving average of it. calculateFrom takes
 * the RSI from the inherited createRsi and stores it from the start index in ticks. It then
 * averages those stored values over two further periods into shortMovingAverage and
 * longMovingAverage. The three lists are listed in seriesData in the same order as the three line
 * styles.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class RsiMovingAverages extends RsiIndicator2 {
	/**
	 * Written with set from ti onward; paired with the "MM1" style, as longMovingAverage is with
	 * "MM2".
	 */
	private List<Double> shortMovingAverage = new ArrayList<>();
	private List<Double> longMovingAverage = new ArrayList<>();

	public RsiMovingAverages() {
		code = "RSIM";
		// Series order RSI, short average, long average must match the order of styles returned by
		// getLineStyles.
		seriesData = new List[] { ticks, shortMovingAverage, longMovingAverage };

		color = GraphColorPalette.getDefaultContrastColor();

		lineStyles = getLineStyles();
	}

	@Override
	public boolean isOscillator() {
		return false;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(12);

		Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey("PeriodeCt");
		param2.setMinimum(1);
		param2.setRequired(true);
		param2.setNumber(5);

		Parameter param4 = new Parameter("param4", ParamType.INT);
		param4.setKey("PeriodeLt");
		param4.setMinimum(1);
		param4.setRequired(true);
		param4.setNumber(15);

		return new Parameter[] { param1, param2, param4 };
	}

	@Override
	public LineStyle[] getLineStyles() {
		LineStyle stylePrincipal = new LineStyle("RSI", ChartType.LINE_BI, getDefaultColor(), getLineWidth(),
				LineStyle.DASH0);

		Color c;
		// Both average lines take white on a dark chart background and dark gray otherwise; only
		// their dash pattern tells them apart.
		if (GraphColorPalette.isBackgroundDark(chart)) {
			c = Color.WHITE;
		} else {
			c = Color.DARK_GRAY;
		}

		LineStyle styleMM1 = new LineStyle("MM1", ChartType.LINE_UNI, c, getLineWidth(), LineStyle.DASH0, true);
		LineStyle styleMM2 = new LineStyle("MM2", ChartType.LINE_UNI, c, getLineWidth(), LineStyle.DASH2, true);

		return new LineStyle[] { stylePrincipal, styleMM1, styleMM2 };
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres param, int ti) {
		this.chart = chart;
		priceData = chart.getTicks();
		int p = param.getInt("Periode");
		int pct = param.getInt("PeriodeCt");
		int plt = param.getInt("PeriodeLt");

		resetTicks();
		resize(shortMovingAverage);
		resize(longMovingAverage);

		Series rsi = createRsi(p);

		for (int i = ti; i < priceData.size(); i++) {
			// Unlike the average loops there is no try here, so an exception from the RSI leaves
			// calculateFrom; non-finite results such as NaN are stored as null.
			double v = rsi.valueAt(i);

			ticks.set(i, Double.isFinite(v) ? v : null);
		}

		// The averages read the RSI values already stored in ticks, so they must run after the
		// loop above has filled ticks.
		Series sma = new SimpleMovingAverage(i -> (Double) ticks.get(i), pct);

		for (int i = ti; i < priceData.size(); i++) {
			try {
				shortMovingAverage.set(i, sma.valueAt(i));
			} catch (Exception e) {
				// On any failure the average slot gets null; the bounds check keeps the handler
				// from throwing for an index outside the list.
				if (i >= 0 && i < shortMovingAverage.size()) {
					shortMovingAverage.set(i, null);
				}
			}
		}

		Series ma = new SimpleMovingAverage(i -> (Double) ticks.get(i), plt);

		for (int i = ti; i < priceData.size(); i++) {
			try {
				longMovingAverage.set(i, ma.valueAt(i));
			} catch (Exception e) {
				if (i >= 0 && i < longMovingAverage.size()) {
					longMovingAverage.set(i, null);
				}
			}
		}

		// With the defaults, e.g. "<label> 12 <periods> - MM1  5 <periods> - MM2  15 <periods>".
		label = getLabel() + " " + p + " " + Messages.getLocalizedString("word.periods") + " - MM1  " + pct + " "
				+ Messages.getLocalizedString("word.periods") + " - MM2  " + plt + " "
				+ Messages.getLocalizedString("word.periods");
	}
}
