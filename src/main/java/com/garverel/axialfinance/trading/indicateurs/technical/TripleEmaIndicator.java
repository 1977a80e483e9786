/*
 * Returns a triple exponential average of the tick price series at bar n. evaluate checks that bar
 * n exists and wraps a TickPriceSeries over tickAccess in a CachedSeries. It builds a
 * TripleExponentialAverage with Periode on top of that and reads it at n, and exceptions from the
 * read become undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.TripleExponentialAverage;

public class TripleEmaIndicator extends BaseIndicator
{

	public TripleEmaIndicator()
	{
		super();
	}

	@Override
	public String getCode()
	{
		return "TEMA";
	}

	@Override
	public int getType()
	{
		return 6;
	}

	@Override
	public Parameter[] getArrayParams()
	{
		Parameter params[] = { new Parameter("n", ParamType.INT), new Parameter("Periode", ParamType.INT) };

		params[0].setKey("n");
		params[0].setMinimum(0);
		params[0].setNumber(0);

		params[1].setKey("Periode");
		params[1].setMinimum(1);
		params[1].setNumber(10);

		return params;
	}

	@Override
	public double evaluate(int index, Parametres pm)
	{
		final int n = pm.getInt("n");
		final int per = pm.getInt("Periode");

		if (tickAccess().getTick(n) == null)
		{
			return undefined(index);
		}
		else
		{
			// The triple average reads prices through this cache. A new cache is built on each
			// evaluation, so cached prices do not carry over between calls.
			CachedSeries cs = new CachedSeries(new TickPriceSeries(tickAccess()::getTick));
			Series ema = new TripleExponentialAverage(cs, per).setForward();

			try
			{
				return ema.valueAt(n);
			}
			catch (Exception ex)
			{
				return undefinedWithCause(index, ex);
			}

		}
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		return new GraphIndicatorFormat();
	}

}
