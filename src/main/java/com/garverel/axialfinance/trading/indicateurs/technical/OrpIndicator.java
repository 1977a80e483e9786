/*
 * Measures how far each tick's open sits from the midpoint of its high-low range, averaged over
 * Periode ticks from offset n backwards and capped at 1. evaluate checks tick n first and turns
 * any exception in the walk into an undefined value for bar i.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class OrpIndicator extends BaseIndicator
{
	public OrpIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "ORP";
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
			return averageOpenOffset(n, periode);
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
	private double averageOpenOffset(int from, int periode)
	{
		double result = 0F;

		for (int k = from + periode - 1; k >= from; k--)
		{
			Tick t = tickAccess().getTick(k);
			// Each term is the open's distance from the midpoint divided by half the range, so it
			// is 0 at the midpoint and 1 at the high or low. Example: high 12, low 8, open 11
			// gives 2*|11-10|/4 = 0.5. A zero range counts as 1.
			if ( t.getHigh() > t.getLow() )
				result += (2F * Math.abs(t.getOpen() - (t.getHigh() + t.getLow())/2F) / (t.getHigh() - t.getLow()));
			else	 
				result += 1;		
		}

		result = result / (double)periode;

		// An open outside its range gives a term above 1, so the average is clipped to 1.
		if ( result > 1.0 )
			result = 1.0;
		
		return result;
	}
}
