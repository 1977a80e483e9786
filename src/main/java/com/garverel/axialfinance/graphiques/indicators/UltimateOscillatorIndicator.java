/*
 * Computes the Ultimate Oscillator from three window lengths. Buying pressure and true range are
 * each summed over every window, the three ratios are weighted 4, 2 and 1, and the total is scaled
 * by 100/7. Both inputs are CachedSeries shared by all three sums. fillOscillator appends exactly
 * one value per tick, using null where a window cannot be computed.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.SumOverWindow;
import com.garverel.commun.indicators.TrueRange;

import java.util.List;

/**
 * Ultimate Oscillator
 */
public class UltimateOscillatorIndicator extends BaseIndicator {

	public UltimateOscillatorIndicator() {
		code = "WUO";
		seriesData = new List[] {ticks};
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
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("PeriodeCt");
		param1.setMinimum(1);
		param1.setNumber(7);
		Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey("PeriodeMt");
		param2.setMinimum(1);
		param2.setNumber(14);
		Parameter param3 = new Parameter("param4", ParamType.INT);
		param3.setKey("PeriodeLt");
		param3.setMinimum(1);
		param3.setNumber(28);
		return new Parameter[] { param1, param2, param3 };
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
	public void calculate(ChartPanel panel, Parametres parameters) {
		priceData = panel.getTicks();
		// The three keys must match those set in getParameters. The defaults are 7, 14 and 28,
		// each with a minimum of 1.
		int ctPeriod = parameters.getInt("PeriodeCt");
		int mtPeriod = parameters.getInt("PeriodeMt");
		int ltPeriod = parameters.getInt("PeriodeLt");
		
		fillOscillator(ctPeriod, mtPeriod, ltPeriod);
		
		label = getLabel() + " " + Messages.getLocalizedString("word.periods") + " CT = " + ctPeriod + " , MT = " + mtPeriod + " , LT = " + ltPeriod;
	}

	private void fillOscillator(int ctPeriod, int mtPeriod, int ltPeriod) {
		ticks.clear();
		// Buying pressure is the close minus the lower of the low and the previous close. Because
		// it reads tick i - 1, the first tick has no previous close.
		CachedSeries buyPressure = new CachedSeries(i -> {
			Tick current = priceData.getTick(i);
			Tick previous = priceData.getTick(i - 1);
			return current.getClose() - Math.min(current.getLow(), previous.getClose());
		});
		SumOverWindow buyingCt = new SumOverWindow(buyPressure, ctPeriod);
		SumOverWindow buyingMt = new SumOverWindow(buyPressure, mtPeriod);
		SumOverWindow buyingLt = new SumOverWindow(buyPressure, ltPeriod);
		// The true range is cached too, so the three range sums share one computation per tick.
		CachedSeries trueRange = new CachedSeries(new TrueRange(priceData::getTick));
		SumOverWindow rangeCt = new SumOverWindow(trueRange, ctPeriod);
		SumOverWindow rangeMt = new SumOverWindow(trueRange, mtPeriod);
		SumOverWindow rangeLt = new SumOverWindow(trueRange, ltPeriod);
		// Each ratio lies between 0 and 1 when pressure does not exceed range, so the weighted sum
		// tops out at 7. For example, ratios 0.6, 0.5 and 0.4 give 2.4 + 1.0 + 0.4 = 3.8, which
		// scales to about 54.3.
		Series oscillationCt = i -> 4.0 * buyingCt.valueAt(i) / rangeCt.valueAt(i) + 2.0 * buyingMt.valueAt(i) / rangeMt.valueAt(i)
			+ buyingLt.valueAt(i) / rangeLt.valueAt(i);
		
		for (int index = 0; index < priceData.size(); index++) {
			// Windows that reach before the first tick fail here, and a zero true-range sum gives a
			// non-finite value; both produce a null, which keeps one value per tick.
			try {
				double value = 100.0 * oscillationCt.valueAt(index) / 7.0;
				ticks.add(Double.isFinite(value) ? value : null);
			} catch (Exception ex) {
				ticks.add(null);
			}
		}
	}

}
