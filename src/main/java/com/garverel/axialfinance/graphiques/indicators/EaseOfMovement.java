/*
 * Builds an ease-of-movement series and its smoothed average over the whole chart. In each tick,
 * the median's change from the previous tick is multiplied by the tick's range and a fixed scale,
 * then divided by volume. The result goes into ticks, and a SmoothedMovingAverage of it over the
 * user period goes into smoothedValues. Both lists are plotted, in the order of the two line
 * styles. Unlike indicators that recompute from a start index, calculate clears both lists and
 * rebuilds them from index 0 with add.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SmoothedMovingAverage;

import java.util.ArrayList;
import java.util.List;


public class EaseOfMovement extends BaseIndicator {

	/**
	 * Second plotted series, paired by position with the "MM" line style, while ticks pairs with
	 * the mountain style.
	 */
	private List<Double> smoothedValues = new ArrayList<>();

	public EaseOfMovement() {
		code = "EOM";
		seriesData = new List[] { ticks, smoothedValues };

		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 2;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(10);

		return new Parameter[] { param1 };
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
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
				new LineStyle("code", ChartType.MOUNTAIN_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0),
				new LineStyle("MM", ChartType.LINE_UNI, GraphColorPalette.getDefaultContrastColor(), getLineWidth(),
						LineStyle.DASH2, true) };
	}

	@Override
	public void calculate(ChartPanel chart, Parametres param) {
		priceData = chart.getTicks();
		int p = param.getInt("Periode");

		computeValues(p);

		label = getLabel() + " - MM Expo " + p + " " + Messages.getLocalizedString("word.periods");
	}

	private void computeValues(int p) {
		// After clearing, each loop adds exactly one entry per tick through either its try or its
		// catch, so index i of both lists always lines up with tick i.
		ticks.clear();
		smoothedValues.clear();
		// Scaled median move times range, divided by volume
		Series data = new CachedSeries(i -> {
			double m = 1e6;

			Tick t1 = priceData.getTick(i);
			// At i = 0 this asks for tick -1; if that throws, the first loop's catch stores null
			// for tick 0.
			Tick t0 = priceData.getTick(i - 1);

			// With m = 1e6, a median move of 0.002, a range of 0.01 and a volume of 1000, v = 1e6
			// * 0.002 * 0.01 / 1000 = 0.02.
			double v = m * (t1.getMedian() - t0.getMedian()) * (t1.getHigh() - t1.getLow()) / t1.getVolume();

			// Zero volume gives an infinite v, or NaN when the numerator is also zero; both end up
			// as NaN, which the loops store as null.
			return (Double.isInfinite(v)) ? Double.NaN : v;
		});

		for (int i = 0; i < priceData.size(); i++) {
			try {
				double v = data.valueAt(i);
				ticks.add(Double.isNaN(v) ? null : v);
			} catch (Exception e) {
				ticks.add(null);
			}
		}

		// The average is taken over data itself, not over the list ticks, so it sees NaN rather
		// than null for ticks with no value.
		Series s = new SmoothedMovingAverage(data, p);
		for (int i = 0; i < priceData.size(); i++) {
			try {
				double v = s.valueAt(i);
				smoothedValues.add(Double.isNaN(v) ? null : v);
			} catch (Exception e) {
				smoothedValues.add(null);
			}
		}
	}
}
