/*
 * Computes the Aroon-up score at bar n. barsSinceHigh scans the Periode bars starting at n for the
 * highest high and turns its distance from n into a score from 0 to 100. evaluate returns
 * undefined when bar n is missing. It routes any exception from the scan, such as one caused by a
 * missing bar inside the window, through undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class AroonUpIndicator extends BaseIndicator
{

	public AroonUpIndicator()
	{
		super();
	}

	@Override
	public String getCode()
	{
		return "AROup";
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
			try
			{
				return barsSinceHigh(n, per);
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

	private double barsSinceHigh(int base, int nbj)
	{
		int nMaxUp = nbj + 0;
		double vMaxUp = Double.MIN_VALUE;
		Tick tick;

		// Scanning from the far end back to base with a strict comparison means a repeated highest
		// high is credited to the bar farthest from base.
		for (int i = base + nbj - 1; i >= base; i--)
		{
			tick = tickAccess().getTick(i);

			if (tick.getHigh() > vMaxUp)
			{
				vMaxUp = tick.getHigh();
				// bars elapsed since the highest high, counted from base
				nMaxUp = i - base;
			}
		}

		// Example with nbj = 10: a high at base gives 100, and a high nine bars away gives 0.
		return (100 * (1 - (double) nMaxUp / (double) (nbj - 1)));
	}
}
