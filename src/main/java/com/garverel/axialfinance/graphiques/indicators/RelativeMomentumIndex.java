/*
 * Computes a 0–100 momentum index for each chart tick. Over a window of Periode ticks, each close
 * is compared with the close Ecart ticks earlier. computeRmi walks every tick, and rmiValue sums
 * gains and losses over the window ending at that tick.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class RelativeMomentumIndex extends BaseIndicator {

	public RelativeMomentumIndex() {
		super();
		code = "RMI";
		seriesData = new List[] { ticks };
	}

	@Override
	public int getPrecision() {
		return 1;
	}

	@Override
	public boolean isOscillator() {
		return true;
	}

	@Override
	public Parameter[] getParameters() {
		var shortPeriod = new Parameter("param1", ParamType.INT);
		shortPeriod.setKey("Periode");
		shortPeriod.setMinimum(1);
		shortPeriod.setNumber(12.0);

		var longPeriod = new Parameter("param2", ParamType.INT);
		longPeriod.setKey("Ecart");
		longPeriod.setMinimum(1);
		longPeriod.setNumber(5.0);

		return new Parameter[] { shortPeriod, longPeriod };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("entier");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(false);
		return plotSettings;
	}

	@Override
	public void calculate(ChartPanel chartPanel, Parametres values) {
		priceData = chartPanel.getTicks();
		int nbp = values.getInt("Periode");
		int gap = values.getInt("Ecart");
		computeRmi(nbp, gap);
		label = getLabel() + " " + nbp + " " + Messages.getLocalizedString("word.periods") + " - Ecart " + gap + " "
				+ Messages.getLocalizedString("word.periods");
	}

	private void computeRmi(int nbp, int gap) {
		ticks.clear();
		for (int i = 0; i < priceData.size(); i++) {
			try {
				ticks.add(rmiValue(i, nbp, gap));
			} catch (Exception e) {
				ticks.add(null);
			}
		}
	}

	private double rmiValue(int index, int nbp, int gap) {
		double value = 0D;
		double sumGains = 0D;
		double sumLosses = 0D;

		// The earliest close read is at index − nbp + 1 − gap, so that index must exist for a
		// value.
		for (int i = index - nbp + 1; i <= index; i++) {
			var pExtrem0 = priceData.get(i);
			var pExtrem1 = priceData.get(i - gap);
			double gain = pExtrem0.getClose() - pExtrem1.getClose();
			// A zero change counts as a gain but adds nothing. Changes +2, −1, +1 give gains 3 and
			// losses 1, so the value is 100 × 3 / 4 = 75.
			if (gain >= 0) {
				sumGains += gain;
			} else {
				sumLosses -= gain;
			}
		}

		// A window with no movement at all scores 100 instead of dividing by zero.
		if (sumGains + sumLosses != 0) {
			value = 100 * sumGains / (sumGains + sumLosses);
		} else {
			value = 100D;
		}
		return value;

	}
}
