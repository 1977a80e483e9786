/*
 * Keeps a running total that grows by the percentage close change of each tick whose volume is
 * higher than the previous tick's. The total is stored in the context cache under this indicator's
 * code, and each evaluate call adds one tick's change to whatever the previous call left there.
 * The value returned therefore depends on every earlier call in the same context, not only on tick
 * n. A missing tick n gives undefined, and so does any exception, for instance from a null
 * previous tick.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.HashMap;
import java.util.Map;

public class PviIndicator extends BaseIndicator
{
	public PviIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "PVI";
	}
	@Override
	public int getType()
	{
		return 2;
	}
	@Override
	public Parameter[] getArrayParams()
	{
		Parameter[] array = new Parameter[1];
		Parameter p;

		p = new Parameter("n", ParamType.INT);
		p.setKey("n");
		p.setMinimum(0);
		p.setNumber(0);
		array[0] = p;

		return array;
	}
	@Override
	public double evaluate(int i, Parametres param)
	{
		int n = param.getInt("n");

		if (tickAccess().getTick(n) == null)
			return undefined(i);

		try
		{
			return updatePvi(n);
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
	private double updatePvi(int ind)
	{
		// the running total is carried between calls through the context cache
		Map<String, Object> cache = context().getCache(getCode());
		// The first call in a context creates and registers an empty map, so the total starts at
		// 0.
		if ( cache == null )
		{
			cache = new HashMap<String, Object>();
			context().addCache(getCode(), cache);
		}
		
		// The stored total is removed, not just read, so an exception before the put below leaves
		// no total and the next call starts again from 0.
		double result = removeCachedDraw(cache, ind);		
		
		Tick t = tickAccess().getTick(ind);
		Tick previous = tickAccess().getTick(ind + 1);
		
		// Example: volume rose and the closes went from 50 to 51, which adds 100*(51-50)/50 = 2. A
		// flat or lower volume, or a previous close of 0 or less, adds nothing.
		if ( t.getVolume() > previous.getVolume() && previous.getClose() > 0 )
			result += 100F * (t.getClose() - previous.getClose()) / previous.getClose();

		cache.put("draw", result);

		return result;
	}
	private double removeCachedDraw(Map<String, Object> cache, int fromInd)
	{
		Double d = (Double)cache.remove("draw");
		if ( d != null )
			return d;

		// With no stored total the count starts afresh at 0.
		return 0F;
	}
}
