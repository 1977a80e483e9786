/*
 * Computes a Mass Index variant. The high-low range of each tick is exponentially averaged with
 * PeriodeEMA, and that average is averaged again the same way. The ratio of the first average to
 * the second is then simply averaged over Periode ticks and reduced by 1. calculate reads both
 * periods, runs computeMassIndex, then sets the label. The ticks list is rebuilt from index 0 by
 * appending, so each call recomputes the whole series.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.List;

public class MassIndex extends BaseIndicator {

	public MassIndex() {
		super();
		this.code = "MASI";

		// A single series for this indicator:
		this.seriesData = new List[] { this.ticks };
	}

	@Override
	public int getPrecision() {
		return 1;
	}

	/**
	 * Returns an array of calculation parameters: a <code>ParamType.INT</code>
	 * called <i>Period</i> (minimum 1, default 20) and the exponential moving
	 * average period (minimum 1, default 10).
	 */
	@Override
	public Parameter[] getParameters() {
		final Parameter param0 = new Parameter("param1", ParamType.INT);
		param0.setKey("Periode");
		param0.setMinimum(1.0);
		param0.setNumber(20.0);

		// Exponentiel Moving Average Period
		final Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey("PeriodeEMA");
		param2.setMinimum(1.0);
		param2.setNumber(10.0);

		return new Parameter[] { param0, param2 };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		this.plotSettings.setTitle("double");
		this.plotSettings.setDecimals(5);
		this.plotSettings.setVisible(false);
		return this.plotSettings;
	}


	@Override
	public void calculate(ChartPanel chartPanel, Parametres params) {
		// Only priceData is assigned here; this.chart is left as it was.
		this.priceData = chartPanel.getTicks();
		final int period = params.getInt("Periode");
		final int periodEMA = params.getInt("PeriodeEMA");
		computeMassIndex(period, periodEMA);
		// " avec EMA(" is a fixed literal, unlike the localized word.periods. Periods 20 and 10
		// give "<label> 20 <periods> avec EMA(10)".
		this.label = getLabel() + " " + period + " " + 
				Messages.getLocalizedString("word.periods") 
				+ " avec EMA(" + periodEMA + ")";
	}

	private void computeMassIndex(final int p1, final int p2) {
		// ticks is cleared and then filled with add, one entry per tick, so afterwards entry i
		// matches tick i.
		this.ticks.clear(); 
		// High-low range of each tick
		CachedSeries EHL = new CachedSeries(
				index-> {
				    Tick tick = this.priceData.getTick(index);
				    // A null tick yields NaN. That NaN carries through the averages and ends up as
				    // a null entry in the loop below.
				    return tick == null ? Double.NaN : tick.getHigh() - tick.getLow();
				});
		CachedSeries EMA2 = new CachedSeries(new ExponentialWindowAverage(EHL, p2, p2));
		// EMA2 is the once-smoothed range, and EMA1EMA2 smooths EMA2 a second time with the same
		// PeriodeEMA arguments.
		ExponentialWindowAverage EMA1EMA2 = new ExponentialWindowAverage(EMA2, p2, p2);
		// Example: EMA2 at 2.04 over EMA1EMA2 at 2.00 gives 1.02. If that ratio holds over 20
		// ticks, the simple average is 1.02 and the final value is 0.02. A steady range therefore
		// stays near 0.
		CachedSeries avg = new CachedSeries(index -> EMA2.valueAt(index) / EMA1EMA2.valueAt(index));
		// averages the ratio over the specified period 
		SimpleMovingAverage avgSum = new SimpleMovingAverage(avg, p1);
		Series massIndex = index -> { return avgSum.valueAt(index) - 1; };

		for (int i = 0; i < this.priceData.getTickCount(); i++) { 
			try {
				double val = massIndex.valueAt(i);
				// A non-finite result, such as NaN from a null tick or a zero double-smoothed
				// range, is stored as null. Thrown exceptions also add null, so the list keeps one
				// entry per tick.
				this.ticks.add( Double.isFinite(val) ? val : null);
			} catch (final Exception ex) {
				this.ticks.add(null);
			}
		}
	}


}
