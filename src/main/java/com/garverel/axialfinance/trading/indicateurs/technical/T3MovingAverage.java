/*
 * Builds a T3-style moving average by chaining six exponential averages, each one smoothing the
 * output of the one before. Levels three to six are then mixed with weights derived from Ratio.
 * The whole chain, with its CachedSeries wrappers, is built again on each evaluate call.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

public class T3MovingAverage extends BaseIndicator {

	@Override
	public String getCode() {
		return "MMT3T";
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public Parameter[] getArrayParams() {

		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0);
		nParam.setNumber(0);

		Parameter periodeParam = new Parameter("Periode", ParamType.INT);
		periodeParam.setKey("Periode");
		periodeParam.setMinimum(1);
		periodeParam.setNumber(5);

		Parameter ratioParam = new Parameter("Ratio", ParamType.DOUBLE);
		ratioParam.setKey("Ratio");
		ratioParam.setStep(0.01);
		ratioParam.setNumber(0.7);

		return new Parameter[] { nParam, periodeParam, ratioParam };

	}

	@Override
	public double evaluate(int i, Parametres parameters) {
		int n = parameters.getInt("n");
		int periode = parameters.getInt("Periode");
		// Ratio has a default of 0.7 and a step of 0.01, and it sets every weight below.
		double ratio = parameters.getDouble("Ratio");
		Tick tick = tickAccess().getTick(n);
		if (tick == null) {
			return undefined(i);
		} else {

			CachedSeries prices = new CachedSeries(new TickPriceSeries(tickAccess()::getTick));
			CachedSeries EMA = new CachedSeries(new ExponentialWindowAverage(prices, periode, periode).setForward());
			CachedSeries Level2 = new CachedSeries(new ExponentialWindowAverage(EMA, periode, periode).setForward());
			CachedSeries Level3 = new CachedSeries(new ExponentialWindowAverage(Level2, periode, periode).setForward());
			CachedSeries Level4 = new CachedSeries(new ExponentialWindowAverage(Level3, periode, periode).setForward());
			CachedSeries Level5 = new CachedSeries(new ExponentialWindowAverage(Level4, periode, periode).setForward());
			CachedSeries Level6 = new CachedSeries(new ExponentialWindowAverage(Level5, periode, periode).setForward());

			double ratio2 = Math.pow(ratio, 2);
			double ratio3 = Math.pow(ratio, 3);
			// T3 coefficients derived from the ratio (volume factor)
			double coef1 = -ratio3;
			double coef2 = 3.0d * ratio2 + 3.0d * ratio3;
			double coef3 = -6.0d * ratio2 - 3.0d * ratio - 3.0d * ratio3;
			double coef4 = 1.0d + 3.0d * ratio + ratio3 + 3.0d * ratio2;

			// Only levels three to six enter the result; EMA and Level2 serve only as inputs to
			// the higher levels.
			Series movingAverage = (j) -> {
				return coef1 * Level6.valueAt(j) + coef2 * Level5.valueAt(j) + coef3 * Level4.valueAt(j)
						+ coef4 * Level3.valueAt(j);
			};
			try {
				// Any exception raised while reading the levels is turned into
				// undefinedWithCause(i, e).
				return movingAverage.valueAt(n);
			} catch (Exception e) {
				return undefinedWithCause(i, e);
			}
		}
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}
}
