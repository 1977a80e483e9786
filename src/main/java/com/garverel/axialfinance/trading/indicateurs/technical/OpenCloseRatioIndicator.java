/*
 * Averages the size of each candle body relative to its high-low range over Periode ticks,
 * starting at offset n and going back. evaluate first checks that tick n exists, then
 * averageBodyRatio walks the window. Any exception during the walk, such as a null older tick, is
 * turned into an undefined value for bar i.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class OpenCloseRatioIndicator extends BaseIndicator
{
	public OpenCloseRatioIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "OCV";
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

		try
		{
			return averageBodyRatio(n, periode);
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
	private double averageBodyRatio(int from, int periode)
	{
		double result = 0F;

		for (int k = from + periode - 1; k >= from; k--)
		{
			Tick t = tickAccess().getTick(k);
			// A tick whose high is not above its low counts as 1. Example: open 10, close 11, high
			// 12, low 9 gives |10-11|/3 = 1/3.
			if ( t.getHigh() > t.getLow() )
				result += Math.abs(t.getOpen() - t.getClose()) / (t.getHigh() - t.getLow());
			else	 
				result += 1;
		}

		// The sum is divided by the full period. With Periode 2 and ratios 1/3 and 1 the result is
		// 2/3. It stays within 0 to 1 as long as every open and close lies inside its tick's
		// range.
		return result / (double)periode;
	}
}
