/*
 * Builds a cycle oscillator from the high, low and close of each tick. For every tick from the
 * start index, computeCycle averages four smoothed stochastic readings of different lookbacks,
 * with fixed weights, into smoothedCycle. It then stores in ticks the gap between that cycle and
 * its own simple moving average over the user period. stochasticValue supplies each raw reading.
 * smoothedCycle is kept internal, and only ticks is plotted.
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
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.List;

public class CycleIndicator extends BaseIndicator {
	/**
	 * Per-tick weighted cycle written by the first pass of computeCycle and read by the second
	 * pass, both directly and through the moving average; it is not in seriesData, so it is never
	 * drawn.
	 */
	private List<Double> smoothedCycle = new ArrayList<>();

	public CycleIndicator() {
		code = "CYCLE";
		seriesData = new List[] { ticks };

		color = GraphColorPalette.getDefaultContrastColor();

		lineStyles = getLineStyles();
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
		param1.setMinimum(1);
		param1.setNumber(9);

		return new Parameter[] { param1 };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		return plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.HISTO_BI_SIGN,
				getDefaultColor(), 1f, LineStyle.DASH0) };
	}

	@Override
	public ChartType[] getLineTypes(int index) {
		return new ChartType[] { ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.HISTO_UNI, ChartType.HISTO_BI_SIGN,
				ChartType.HISTO_BI_SIGN_VAR, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI };
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres param, int ti) {
		this.chart = chart;
		priceData = chart.getTicks();
		int p = param.getInt("Periode");

		computeCycle(ti, p);

		label = getLabel() + " " + p + " " + Messages.getLocalizedString("word.periods");
	}

	private void computeCycle(int ti, int p) {
		// Each pair is used the same way: cck is the number of ticks one stochastic looks back
		// over, and cdk is how many consecutive stochastics ending at i are averaged, i.e. (5,3),
		// (14,3), (45,14) and (75,20).
		int cck = 5, cdk = 3, cck1 = 14, cdk1 = 3, cck2 = 45, cdk2 = 14, cck3 = 75, cdk3 = 20;

		resetTicks();
		// Both ticks and smoothedCycle are filled with set, so both are prepared before the loops
		// write into them.
		resize(smoothedCycle);

		// Weighted mean of four smoothed stochastics of different lengths
		for (int i = ti; i < priceData.size(); i++) {
			// cy accumulates the four weighted means; it restarts at zero for each tick.
			double cy = 0;
			// Each term sits in its own try, so a window that fails to read drops only that term,
			// while the final division still counts its weight.
			try {
				double somme = 0, v;
				for (int j = i - cdk + 1; j <= i; j++) {
					v = stochasticValue(j, cck);
					somme += v;
				}
				// Weight 4.1 on the shortest term, e.g. stochastics 40, 50 and 60 over ticks
				// i-2..i have a mean of 50 and add 205 to cy.
				cy += 41d / 10d * (somme / cdk);
			} catch (Exception e) {
			}

			try {
				double somme = 0, v;
				for (int j = i - cdk1 + 1; j <= i; j++) {
					v = stochasticValue(j, cck1);
					somme += v;
				}

				cy += 25d / 10d * (somme / cdk1);
			} catch (Exception e) {
			}

			try {
				double somme = 0, v;
				for (int j = i - cdk2 + 1; j <= i; j++) {
					v = stochasticValue(j, cck2);
					somme += v;
				}
				cy += somme / cdk2;
			} catch (Exception e) {
			}

			try {
				double somme = 0, v;
				for (int j = i - cdk3 + 1; j <= i; j++) {
					v = stochasticValue(j, cck3);
					somme += v;
				}
				cy += 4 * (somme / cdk3);
			} catch (Exception e) {
			}

			// The weights 4.1 + 2.5 + 1 + 4 sum to 11.6; if all four means were 50, cy would be
			// 580 and the stored value 50.
			smoothedCycle.set(i, cy / (41d / 10d + 25d / 10d + 1 + 4));
		}

		// The average reads smoothedCycle directly, so a window that starts before ti uses entries
		// this call did not recompute.
		Series mm = new SimpleMovingAverage(smoothedCycle::get, p);

		for (int i = ti; i < priceData.size(); i++) {
			try {
				// The plotted value is the cycle minus its p-tick average; any failure, such as an
				// empty slot, leaves null at i.
				double v = smoothedCycle.get(i) - mm.valueAt(i);
				ticks.set(i, v);
			} catch (Exception e) {
				if (i >= 0 && i < ticks.size()) {
					ticks.set(i, null);
				}
			}
		}
	}

	/**
	 * Places the close of tick i within the high-low range of the cck ticks ending at i, on a 0 to
	 * 100 scale, e.g. high 110, low 100 and close 104 give 40.
	 */
	private double stochasticValue(int i, int cck) {
		double hi = priceData.getTick(i - cck + 1).getHigh(),
				lo = priceData.getTick(i - cck + 1).getLow();

		for (int j = i - cck + 2; j <= i; j++) {
			if (hi < priceData.getTick(j).getHigh()) {
				hi = priceData.getTick(j).getHigh();
			}

			if (lo > priceData.getTick(j).getLow()) {
				lo = priceData.getTick(j).getLow();
			}
		}

		// A flat window would divide by zero; widening it by 1 makes, e.g., high = low = close =
		// 100 yield 0.
		if (hi == lo)
			hi += 1;

		return (100d * (priceData.getTick(i).getClose() - lo) / (hi - lo));
	}
}
