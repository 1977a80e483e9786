package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

/**
 * SuperTrend (the chart view of the trading indicator SPTA). Bands sit Ratio times the average
 * true range below and above the middle of each bar; in an up trend the line follows the lower
 * band and may only rise, in a down trend the upper band and may only fall. A close through the
 * line turns the trend.
 */
public class SuperTrendIndicator extends ColoredLineIndicator {

	/**
	 * The line and the trend direction are two series, filled index by index in calculateFrom.
	 */
	public SuperTrendIndicator() {
		code = "SPTA";
		seriesData = new List[] { ticks };
		lineStyles = getLineStyles();
	}

	@Override
	public Parameter[] getParameters() {
		Parameter period = new Parameter("param1", ParamType.INT);
		period.setKey("Periode");
		period.setMinimum(1);
		period.setNumber(10);
		Parameter ratio = new Parameter("param2", ParamType.DOUBLE);
		ratio.setKey("Ratio");
		ratio.setStep(0.1);
		ratio.setNumber(3);
		return new Parameter[] { period, ratio };
	}

	@Override
	public void calculateFrom(ChartPanel chartPanel, Parametres param, int startIndex) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();
		int period = param.getInt("Periode");
		double ratio = param.getDouble("Ratio");
		resetTicks();
		resize(directions);
		// The average true range is that of the trading indicator: an exponential average over
		// Periode values; the first bar, with no bar before it, has no true range.
		TrueRange range = new TrueRange(priceData::getTick);
		// Index 0 and indexes past the price data give NaN, so the true range never reads a bar
		// that is not there.
		Series trueRange = new CachedSeries(i -> i < 1 || i >= priceData.size() ? Double.NaN : range.valueAt(i));
		Series atr = new ExponentialWindowAverage(trueRange, period, period);
		// Each value depends on the one before, so the line is always recomputed from the start.
		double up = 0;
		double down = 0;
		int direction = 0;
		// Stops at the shorter of the price data and the line, so set never writes past the line's
		// size.
		for (int i = 0; i < priceData.size() && i < ticks.size(); i++) {
			Tick t = priceData.getTick(i);
			double a = atr.valueAt(i);
			// Bars with no tick or no average true range yet are skipped, and direction stays 0
			// until the first bar that has both.
			if (t == null || Double.isNaN(a)) {
				continue;
			}
			// With high 102, low 98, Ratio 3 and an average range of 2: middle 100, lower band 94,
			// upper band 106.
			double lower = (t.getHigh() + t.getLow()) / 2 - ratio * a;
			double upper = (t.getHigh() + t.getLow()) / 2 + ratio * a;
			double st;
			if (direction == 0) {
				// The first bar with a range starts an up trend on its lower band.
				direction = 1;
				up = lower;
				down = upper;
				st = lower;
			} else if (direction == 1 && t.getClose() < up) {
				direction = -1;
				down = upper;
				st = upper;
			} else if (direction == -1 && t.getClose() > down) {
				direction = 1;
				up = lower;
				st = lower;
			} else if (direction == 1) {
				// The up line only ratchets upward: with up at 95 and a new lower band of 94, it
				// stays at 95.
				up = Math.max(lower, up);
				st = up;
			} else {
				down = Math.min(upper, down);
				st = down;
			}
			ticks.set(i, st);
			directions.set(i, direction);
		}
		label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods") + " - " + ratio;
	}
}
