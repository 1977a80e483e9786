/*
 * Computes 1 minus the ratio of a long-period exponential window average of prices to a
 * short-period one, at tick offset n. evaluate builds a new chain on each call: a cached price
 * series read through the tick accessor, two forward averages over that series, and a lambda
 * series that combines them. The combined value is only computed when valueAt(cr) is called inside
 * the try, so any failure becomes an undefined value instead of propagating.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

/**
 * Calcule le PriceOscillator : 1 - moyenne longue / moyenne courte des prix,
 * les périodes courte et longue étant données par les paramètres.
 */
public class PriceOscillator extends BaseIndicator {

	@Override
	public String getCode() {
		return "POSC";
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
		n.setNumber(0);
		
		// The short period defaults to 5 and the long period, below, defaults to 10; both must be
		// at least 1.
		Parameter periodeCt = new Parameter("PeriodeCt", ParamType.INT);
		periodeCt.setKey("PeriodeCt");
		periodeCt.setMinimum(1);
		periodeCt.setNumber(5);
		
		Parameter periodeLt = new Parameter("PeriodeLt", ParamType.INT);
		periodeLt.setKey("PeriodeLt");
		periodeLt.setMinimum(1);
		periodeLt.setNumber(10);
				
		return new Parameter[] { n, periodeCt, periodeLt };
	}

	@Override
	public double evaluate(int courant, Parametres parametres) {
		int cr = parametres.getInt("n");
		int periodeCt = parametres.getInt("PeriodeCt");
		int periodeLt = parametres.getInt("PeriodeLt");
				
		Tick tick = tickAccess().getTick(cr);
		if (tick == null) {
			return undefined(courant);
		}
		
		// d'abord les prix
		CachedSeries prices = new CachedSeries(new TickPriceSeries(tickAccess()::getTick));
		
		// puis toutes les versions lissées
		AbstractIndicator exponentialWindowAverageCt = 
				new ExponentialWindowAverage(prices, periodeCt, periodeCt).setForward();
		// Both averages read the same prices instance, and each receives its period for both
		// constructor arguments.
		AbstractIndicator exponentialWindowAverageLt =
				new ExponentialWindowAverage(prices, periodeLt, periodeLt).setForward();
		
		// Example: a short average of 100 and a long average of 98 give 1 - 98/100 = 0.02, so the
		// value is positive while the short average is above the long one.
		Series priceOscillator = (Series) index -> {
				return 1 - exponentialWindowAverageLt.valueAt(index) / exponentialWindowAverageCt.valueAt(index);
			};

		try {
			// Exceptions raised while the averages are computed lazily here are caught and
			// reported through undefinedWithCause.
			return priceOscillator.valueAt(cr);
		} catch (Exception e) {
			return undefinedWithCause(courant, e);
		}
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}
}
