/*
 * For the tick at offset n, finds the largest ratio between its high and the low of an older tick,
 * scaled by an average true range and the square root of the window length, over lookbacks 1 to
 * Periode-1. evaluate checks that tick n exists and turns any exception, such as a null older
 * tick, into an undefined value. For each lookback, smoothedValue builds a new true-range series
 * and a simple moving average on the tick accessor.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class RwiHighIndicator extends BaseIndicator
{
	public RwiHighIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "RWIhigh";
	}
	@Override
	public int getType()
	{
		return 6;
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

		try
		{
			return maxNormalizedRange(n, periode);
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
	private double maxNormalizedRange(int indice, int periode)
	{
		// Starts below any real ratio; with Periode 1 the loop never runs and -Double.MAX_VALUE is
		// returned.
		double result = -Double.MAX_VALUE;

		Tick ti = tickAccess().getTick(indice);
		// k is the offset back from indice and the window holds k+1 ticks. At k=1 the high is
		// compared with the previous tick's low and divided by a 2-period average true range times
		// sqrt(2).
		for (int k = 1; k < periode; k++)
		{
			double hightValue = ti.getHigh();
			double lowestValue = tickAccess().getTick(indice + k).getLow();
			// range normalized by the average true range and the square root of the lookback
			double rsk = (hightValue - lowestValue) / (smoothedValue(indice, k + 1) * Math.sqrt(k + 1));
			if (rsk > result)
				result = rsk;
		}
		return result;
	}
	private double smoothedValue(int index, int n)
	{
		// Both series are set forward, and the average over n true-range values is read at index.
		// A zero average makes the double division give an infinite ratio, not an exception.
		AbstractIndicator atr = new TrueRange(tickAccess()::getTick).setForward();
		return (new SimpleMovingAverage(atr, n)).setForward().valueAt(index);
	}
}
