/*
 * Returns the true range at offset n divided by an exponential window average of the true range
 * over Periode, so a value above 1 marks a tick whose range is wider than its average. evaluate
 * rebuilds both series from the tick accessor on each call. A missing tick n gives undefined, and
 * so does any exception while computing.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

public class SmoothedValueRatioIndicator extends BaseIndicator
{
	public SmoothedValueRatioIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "SVR";
	}
	@Override
	public int getType()
	{
		return 3;
	}
	@Override
	public Parameter[] getArrayParams()
	{
		Parameter[] array = new Parameter[2];
		Parameter p;

		p = new Parameter("n", ParamType.INT);
		p.setKey("n");
		p.setMinimum(0);
		p.setNumber(0);
		array[0] = p;

		p = new Parameter("Periode", ParamType.INT);
		p.setKey("Periode");
		p.setMinimum(1);
		p.setNumber(10);
		array[1] = p;

		return array;
	}
	@Override
	public double evaluate(int i, Parametres param)
	{
		int n = param.getInt("n");
		int periode = param.getInt("Periode");

		if (tickAccess().getTick(n) == null)
			return undefined(i);


		// The true range is wrapped once, and both the lambda and the average below read that same
		// wrapped series.
		CachedSeries cache = new CachedSeries(new TrueRange(tickAccess()::getTick).setForward());

		// Periode is passed as both integer arguments of ExponentialWindowAverage.
		AbstractIndicator ema = new ExponentialWindowAverage(cache, periode, periode).setForward();

		// true range relative to its smoothed average
		Series cible = (int val) -> { return cache.valueAt(val) / ema.valueAt(val); };

		try
		{
			// Reading the value inside the try catches exceptions raised by either series.
			// Example: a true range of 3 over an average of 2 gives 1.5.
			return cible.valueAt(n);
		}
		catch(Exception e)
		{
			return undefinedWithCause(i, e);
		}
	}
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		return new GraphIndicatorFormat();
	}
}
