/*
 * Plots an oscillator equal to a short exponential average minus a long one, both taken over a
 * running money-flow total. Each bar adds volume × (close − open) / (high − low) to that total.
 * computeOscillator sets the shared warmup field, then accumulatedMoneyFlow builds the total
 * starting warmup positions before the first chart tick, and ema smooths it twice. The warmup
 * offset maps the averages back onto chart indices.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

public class ChaikinOscillator extends BaseIndicator {

	/**
	 * Count of extra leading positions given to the averages so they settle before index 0.
	 * accumulatedMoneyFlow reads it, so computeOscillator must set it first.
	 */
	private int warmup;
	public ChaikinOscillator() {
		super();
		code = "COS";
		seriesData = new List[] { ticks };
	}

	@Override
	public int getPrecision() {
		return 2;
	}

	@Override
	public boolean isOscillator() {
		return true;
	}

	@Override
	public Parameter[] getParameters() {
		var pCt = new Parameter("param1", ParamType.INT);
		pCt.setKey("PeriodeCt");
		pCt.setMinimum(1);
		pCt.setNumber(3.0);

		var pLt = new Parameter("param2", ParamType.INT);
		pLt.setKey("PeriodeLt");
		pLt.setMinimum(1);
		pLt.setRequired(true);
		pLt.setNumber(10.0);

		return new Parameter[] { pCt, pLt };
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
				new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0) };
	}

	@Override
	public void calculate(ChartPanel chartPanel, Parametres values) {
		priceData = chartPanel.getTicks();
		var shortPeriod = values.getInt("PeriodeCt");
		var longPeriod = values.getInt("PeriodeLt");
		computeOscillator(shortPeriod, longPeriod);
		label = getLabel() + " " + shortPeriod + "-" + longPeriod + " " + Messages.getLocalizedString("word.periods");
	}

	private void computeOscillator(int shortPeriod, int longPeriod) {
		ticks.clear();

		// Ten long periods, capped at 150: a long period of 10 gives 100, and one of 20 gives 150.
		warmup = Math.min(10 * longPeriod, 150);
		var accVolume = accumulatedMoneyFlow();

		var shortWindows = ema(shortPeriod, accVolume);
		var longWindows = ema(longPeriod, accVolume);
		for (int i = 0; i < priceData.size(); i++) {
			try {
				// Entry i + warmup of each average belongs to chart index i. A null entry fails on
				// unboxing, and the catch records a null point.
				ticks.add(shortWindows.get(i + warmup) - longWindows.get(i + warmup));
			} catch (Exception e) {
				ticks.add(null);
			}
		}
	}

	private List<Double> ema(int period, List<Double> series) {
		List<Double> output = new ArrayList<>();
		// A period of 3 gives mu = 0.5. The average starts from 0, not from the first value.
		double mu = 2D / (period + 1);
		double previousTick = 0D;

		for (var v : series) {
			// A null passes through as null without resetting the running average, so the output
			// stays index-aligned with the input.
			if (v != null) {
				previousTick += mu * (v - previousTick);
				output.add(previousTick);
			} else {
				output.add(null);
			}
		}
		return output;
	}

	private List<Double> accumulatedMoneyFlow() {
		List<Double> output = new ArrayList<>();
		double cumul = 0D;

		// Starting at −warmup means output entry k holds the total up to chart index k − warmup.
		for (int i = -warmup; i < priceData.size(); i++) {
			var tick = priceData.get(i);
			if (tick != null) {
				double denom = tick.getHigh() - tick.getLow();
				// A bar whose high equals its low adds nothing but still records the current
				// total. Volume 1000, open 10, close 11, high 12, low 9 adds 1000 × 1 / 3 = 333.3.
				if (denom != 0) {
					cumul += tick.getVolume() * (tick.getClose() - tick.getOpen()) / denom;
				}
				output.add(cumul);
			} else {
				output.add(null);
			}

		}
		return output;
	}
}
