/*
 * Keeps a volume total whose sign follows the close-to-close move. Each evaluate call adds the
 * volume of tick n, counted as positive or negative according to a direction that changes only
 * when the close moves by more than Mindev. The running total and the current direction are stored
 * in the context cache under this indicator's code, so each call continues from the one before.
 * When no direction is stored yet, it is seeded from the first two ticks of the selected chart
 * frame. A missing tick n gives undefined, and so does any exception while computing.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.HashMap;
import java.util.Map;

public class TviIndicator extends BaseIndicator
{
	public TviIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "TVI";
	}
	@Override
	public int getType()
	{
		return 2;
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

		// Mindev is a price threshold in the same units as the close, with default 0.05 and step
		// 0.01; no minimum is set.
		p = new Parameter("Mindev", ParamType.DOUBLE);
		p.setKey("Mindev");
		p.setStep(0.01);
		p.setNumber(0.05);
		array[1] = p;

		return array;
	}
	@Override
	public double evaluate(int i, Parametres param)
	{
		int n = param.getInt("n");
		double mindev = param.getDouble("Mindev");

		if (tickAccess().getTick(n) == null)
			return undefined(i);

		try
		{
			return computeTvi(n, mindev);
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
	private double computeTvi(int ind, double mindev)
	{
		// running total and last direction are carried between calls through the context cache
		Map cache = context().getCache(getCode());
		if ( cache == null )
		{
			cache = new HashMap<String, Object>();
			context().addCache(getCode(), cache);
		}
		
		// Both values are removed here and put back at the end. An exception in between leaves the
		// cache without them, so the next call starts again from 0 with a new initial direction.
		double result = removeCachedDraw(cache, ind);
		int tvi = removeCachedDirection(cache, ind);		

		Tick t = tickAccess().getTick(ind);
		double diff = t.getClose() - tickAccess().getTick(ind + 1).getClose();

		// A move within plus or minus mindev keeps the previous direction. Example with mindev
		// 0.05: an older close of 10.00 and a new one of 10.03 keep it, while 10.00 then 10.10 set
		// it to 1, and a volume of 500 then adds 500.
		if ( diff > mindev )
			tvi = 1;
		else if ( diff < -mindev )
			tvi = -1;

		result += tvi * t.getVolume();

		cache.put("draw", result);
		cache.put("direction", tvi);

		return result;
	}
	private double removeCachedDraw(Map<String, Double> cache, int fromInd)
	{
		Double d = cache.remove("draw");
		if ( d != null )
			return d;

		return 0F;
	}
	private int removeCachedDirection(Map<String, Integer> cache, int fromInd)
	{
		Integer i = cache.remove("direction");
		if ( i != null )
			return i;

		return initialDirection();
	}
	/**
	 * Uses the ticks of the selected graph frame's chart, not this indicator's tick accessor. diff
	 * is tick 1's close minus tick 0's close, and a diff of 0 or more gives 1. With no selected
	 * frame, or a frame model that is not a ChartPanel, diff is 0, which also gives 1.
	 */
	private int initialDirection()
	{
		double diff;
		
		DetachableFrame d = ContexteBourse.getSelectedFrameDetachable(FrameType.GRAPHE);
		if ( d != null )
		{
			FrameModel o = d.getFrameSettings();
			if ( o instanceof ChartPanel )
			{
				ChartSeries cs = ((ChartPanel)o).getTicks();
				Tick t0 = cs.getTick(0);
				Tick t1 = cs.getTick(1);
				diff = t1.getClose() - t0.getClose();
			}
			else
				diff = 0F;
		}
		else
			diff = 0F;

		if ( diff >= 0F )
			return 1;

		return -1;
	}
}
