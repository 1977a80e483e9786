/*
 * Builds a cumulative swing-index line with one value per bar, stored in ticks, the only
 * registered series. calculateFrom walks the bars from a start index. Each value is the stored
 * value of the previous bar plus a swing term that computeSwingIndex and computeSwingRange derive
 * from the current and previous bars. Bars through the first visible index get 0, and a bar whose
 * computation throws gets null.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.List;

/**
 * Accumulative Swing Index: running sum of a swing index computed from the open, high, low and close of each bar
 * and of the bar before it.
 *
 */
public class AccumulativeSwingIndex extends BaseIndicator {

	public AccumulativeSwingIndex() {
		code = "ASI";
		seriesData = new List[] { ticks };
	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters() {
		return new Parameter[0];
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {

		// The inherited call runs first and its result is discarded; the shared plotSettings is
		// then adjusted and returned.
		super.getDrawingStyle();

		plotSettings.setAlignment(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(false);

		return plotSettings;
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres params, int first) {
		this.chart = chart;
		this.priceData = chart.getTicks();

		applyParameters(params);
		resetTicks();

		// Zeroing every bar up to visible means accumulation starts from 0, and the bar at t - 1
		// read below is never before the first visible bar.
		int visible = chart.getScale().getMinIndex();
		for (int i = first; i < priceData.size(); i++) {
			try {
				double value;
				if (i < visible + 1) {
					value = 0;
				} else {
					// This reads back ticks at i - 1, so bars must be filled in ascending order
					// and any bars before first must already hold their values.
					value = computeSwingIndex(this.ticks, i);
				}
				ticks.set(i, value);
			} catch (Exception e) {
				if (i >= 0 && i < ticks.size())
					ticks.set(i, null);
			}
		}
	}

	private void applyParameters(Parametres params) {
		label = getLabel();
	}

	/**
	 * Example: previous bar opens at 100 and closes at 102; current bar has open 102, high 106,
	 * low 101 and close 105. Then m = max(4, 1) = 4, k = 3 + 1.5 + 0.5 = 5 and r = 5.5, so the
	 * term is 50 * (4 / 300) * (5 / 5.5) ≈ 0.606.
	 */
	private double computeSwingIndex(List src, int t) {
		double limitMove = 300.0;
		Tick bart0 = priceData.getTick(t);
		Tick bart1 = priceData.getTick(t - 1);
		double m = Math.max(Math.abs(bart0.getHigh() - bart1.getClose()), Math.abs(bart0.getLow() - bart1.getClose()));
		double k = (bart0.getClose() - bart1.getClose()) + 0.5 * (bart0.getClose() - bart0.getOpen())
				+ 0.25 * (bart1.getClose() - bart1.getOpen());

		double r = computeSwingRange(t);

		double selfIndex;
		// A zero range adds nothing instead of dividing by zero.
		if (r != 0)
			selfIndex = 50 * (m / limitMove) * (k / r);
		else
			selfIndex = 0;

		return getValueOf(src, t - 1) + selfIndex;
	}

	/**
	 * Takes the largest of three distances: previous close to high, previous close to low, and the
	 * high-low span. Ties go to the earlier branch, and r stays 0 if no branch matches. In the
	 * example above the span 5 wins, so r = 5 + 0.25 * 2 = 5.5.
	 */
	private double computeSwingRange(int t) {
		Tick bart0 = priceData.getTick(t);
		Tick bart1 = priceData.getTick(t - 1);
		double r = 0.0;

		double maxDistance = Math.max(Math.abs(bart0.getHigh() - bart1.getClose()),
				Math.max(Math.abs(bart0.getLow() - bart1.getClose()), bart0.getHigh() - bart0.getLow()));

		if (Math.abs(bart0.getHigh() - bart1.getClose()) == maxDistance) {
			r = bart0.getHigh() - bart1.getClose() - .5 * (bart0.getLow() - bart0.getClose())
					+ .25 * (bart1.getClose() - bart1.getOpen());
		} else if (Math.abs(bart0.getLow() - bart1.getClose()) == maxDistance) {
			r = bart0.getLow() - bart1.getClose() - .5 * (bart0.getHigh() - bart0.getClose())
					+ .25 * (bart1.getClose() - bart1.getOpen());
		} else if (bart0.getHigh() - bart0.getLow() == maxDistance) {
			r = (bart0.getHigh() - bart0.getLow()) + .25 * (bart1.getClose() - bart1.getOpen());
		}

		return r;
	}
}
