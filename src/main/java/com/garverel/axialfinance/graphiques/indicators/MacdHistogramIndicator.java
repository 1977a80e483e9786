package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Calcul de l'indicateur lié au MACD avec affichage en histogramme.
 * 
 *
 */
public class MacdHistogramIndicator extends MacdIndicator {

	public MacdHistogramIndicator() {
		super();
		code = "MACDH";
		seriesData = new List[] { ticks };
		lineStyles = getLineStyles();
	}

	@Override
	public boolean isOscillator() {
		return true;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.HISTO_BI_SIGN_VAR, getDefaultColor(), 1, LineStyle.DASH0) };
	}

	/**
	 * Histogram of MACD minus signal; the warm-up starts before index 0 so the averages have
	 * settled by the first visible bar.
	 */
	@Override
	protected void computeMacd(int periodFast, int periodSlow, int periodSignal) {

		// Example: periods 12, 26, 9 give a lookback of 235 bars.
		int lookback = 5 * (periodFast + periodSlow + periodSignal);

		double EMA_FAST = .0;
		double EMA_SLOW = .0;
		double Signal = .0;

		final double coeffFast = 2.0 / (periodFast + 1);
		final double coeffSlow = 2.0 / (periodSlow + 1);
		final double coeffSignal = 2.0 / (periodSignal + 1);

		ticks.clear();

		// The averages are seeded at the first bar whose longer window lies within the data.
		int startIndex = Math.max(periodSlow, periodFast) - 1;

		for (int k = -lookback; k < priceData.size(); k++) {
			// Negative indices are read from priceData here, with null bars skipped.
			Tick tick = priceData.get(k);

			Double value = null;

			if (tick != null) {

				// après l'initialisation : mise à jour des moyennes et du signal.
				// Seules les valeurs d'indice positif sont conservées.
				if (k > startIndex) {

					EMA_FAST = coeffFast * tick.getClose() + (1 - coeffFast) * EMA_FAST;
					EMA_SLOW = coeffSlow * tick.getClose() + (1 - coeffSlow) * EMA_SLOW;
					Signal = coeffSignal * (EMA_FAST - EMA_SLOW) + (1 - coeffSignal) * Signal;

					value = EMA_FAST - EMA_SLOW - Signal;
				}
				// initialisation - les moyennes mobiles ne sont pas définis
				else if (k == startIndex) {
					EMA_FAST = computeAmCt(periodFast, k);
					EMA_SLOW = computeAmLt(periodSlow, k);
				}

			}

			// Only non-negative indices are stored, so ticks has one entry per bar, null before
			// the averages are seeded.
			if (k >= 0) {
				ticks.add(value);
			}

		}
	}

}
