package com.garverel.commun.indicators;

import com.garverel.commun.indicators.averages.WilderAverage;

/**
 * L'indicateur Relative Strength Index (RSI).
 */
public class RelativeStrengthIndex extends AbstractIndicator {

	private final Series source;
	protected final int period;
	private Series rsi;

	public RelativeStrengthIndex(Series series, int window) {
		source = series;
		period = window;
		// Built eagerly for backward reading; setForward rebuilds the whole chain.
		rsi = buildRsi(series, window, false);
	}

	@Override
	public double valueAt(int index) {
		return rsi.valueAt(index);
	}

	@Override
	public AbstractIndicator setForward() {
		// The rebuild must happen because diffs and averages capture the direction when created.
		rsi = buildRsi(source, period, true);
		return super.setForward();
	}

	/**
	 * Construit la série de valeur RSI pour une série.
	 * 
	 * @param series la série de départ
	 * @param period la période d'observation
	 * @param forward la direction de lecture des valeurs
	 * @return la série de valeur RSI calculée
	 */
	private static Series buildRsi(Series series, int period, boolean forward) {
		CachedSeries avalue = new CachedSeries(series);
		// Cached so up and down share one computation of each difference.
		CachedSeries diffs = new CachedSeries(x -> avalue.valueAt(x) - avalue.valueAt(forward ? x + 1 : x - 1));
		// A point is valid only when the value period steps back exists; otherwise the RSI is NaN.
		Series valid = x -> Double.isNaN(avalue.valueAt(forward ? x + period : x - period)) ? Double.NaN : 1.0;
		CachedSeries up = new CachedSeries(x -> {
			double d = diffs.valueAt(x);
			return d > 0 ? d : 0.0;
		});
		CachedSeries down = new CachedSeries(x -> {
			double d = diffs.valueAt(x);
			return d < 0 ? -d : 0.0;
		});
		// Window of 6*period+1 values: period 14 sums 85 points, enough for weights (13/14)^n to
		// fade.
		AbstractIndicator avgUp = new WilderAverage(up, period, 6 * period + 1);
		AbstractIndicator avgDown = new WilderAverage(down, period, 6 * period + 1);
		if (forward) {
			avgUp.setForward();
			avgDown.setForward();
		}

		// With no down moves avgDown is 0, ratio is infinite and RSI is 100; both 0 gives NaN.
		Series rsi = x -> 100.0 - (100.0 / (1.0 + avgUp.valueAt(x) / avgDown.valueAt(x)));
		return x -> Double.isNaN(valid.valueAt(x)) ? Double.NaN : rsi.valueAt(x);
	}
}
