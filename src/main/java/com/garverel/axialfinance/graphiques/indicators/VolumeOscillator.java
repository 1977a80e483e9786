/*
 * Computes a volume oscillator from two exponential averages of bar volume: one over the short
 * period (default 5) and one over the long period (default 10). They are combined as one minus the
 * long average over the short one, giving one value per bar. The result is flagged as an
 * oscillator and styled as a two-sided histogram. calculate reads both periods, fills the single
 * value list, then builds the label.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

/**
 * Calcule l'oscillateur volume.
 */
public class VolumeOscillator extends BaseIndicator {

	/**
	 * Constructeur.
	 */
	public VolumeOscillator() {
		this.code = "VOS";
		// The single series is ticks, which holds the oscillator value per bar.
		seriesData = new List[] { ticks };
		color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();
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
		Parameter countPeriod = new Parameter("param1", ParamType.INT);
		countPeriod.setKey("PeriodeCt");
		countPeriod.setMinimum(1.0);
		countPeriod.setNumber(5.0);
		Parameter lengthPeriod = new Parameter("param2", ParamType.INT);
		lengthPeriod.setKey("PeriodeLt");
		lengthPeriod.setMinimum(1.0);
		lengthPeriod.setNumber(10.0);
		return new Parameter[] { countPeriod, lengthPeriod };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(true);
		return plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
				new LineStyle(Messages.getLocalizedString("word.style"), ChartType.HISTO_BI_SIGN,
						getDefaultColor(), 1.0f, LineStyle.DASH0) };
	}

	@Override
	public void calculate(ChartPanel graph, Parametres parameters) {
		this.priceData = graph.getTicks();
		int countPeriod = parameters.getInt("PeriodeCt");
		int lengthPeriod = parameters.getInt("PeriodeLt");
		// Any failure is printed and swallowed, leaving ticks with whatever values were added
		// before it; the label is still built.
		try {
			computeOscillator(countPeriod, lengthPeriod);
		} catch (Exception e) {
			e.printStackTrace();
		}
		label = getLabel() + " " + countPeriod + "-" + lengthPeriod + " "
				+ Messages.getLocalizedString("word.periods");
	}

	/**
	 * Calcule les valeurs de l'oscillateur.
	 * 
	 * @param countPeriod
	 *            la priodicit de la moyenne mobile exponentielle courte
	 * @param lengthPeriod
	 *            la priodicit de la moyenne mobile exponentielle longue
	 */
	private void computeOscillator(int countPeriod, int lengthPeriod) {

		ticks.clear();
		// Both averages read volume through this one shared series; a null tick yields NaN rather
		// than an exception.
		Series volumeSeries = new CachedSeries(i -> {
			Tick tick = priceData.getTick(i);
			return tick == null ? Double.NaN : tick.getVolume();
		});
		// maLength averages over the PeriodeCt value and maCount over PeriodeLt, so with the
		// defaults these are 5 and 10 bars.
		ExponentialWindowAverage maLength = new ExponentialWindowAverage(volumeSeries, countPeriod, countPeriod);
		ExponentialWindowAverage maCount = new ExponentialWindowAverage(volumeSeries, lengthPeriod, lengthPeriod);

		// A short average of 200 and a long average of 150 give 1 - 150/200 = 0.25, which is
		// positive when recent volume runs above the longer average. A zero short average yields
		// an infinite or NaN value, not an exception.
		Series volumeOsc = i -> 1 - maCount.valueAt(i) / maLength.valueAt(i);

		// One value per bar, index-aligned with priceData, including the early bars, whatever the
		// averages return there.
		for (int i = 0; i < priceData.size(); i++) {
			ticks.add(volumeOsc.valueAt(i));
		}
	}
}
