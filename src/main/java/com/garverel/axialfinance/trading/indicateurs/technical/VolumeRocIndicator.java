/*
 * Computes the volume rate of change, in percent, between bar n and bar n + Periode. evaluate
 * checks that bar n exists, then computeVroc reads both volumes. A missing comparison bar makes
 * computeVroc throw, and the exception is returned through undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

/**
 * Volume Rate of Change.
 */
public class VolumeRocIndicator extends BaseIndicator
{

	@Override
	public String getCode()
	{
		return "VROC";
	}

	@Override
	public int getType()
	{
		return 2;
	}

	@Override
	public Parameter[] getArrayParams()
	{
		Parameter[] params =
		{ new Parameter("n", ParamType.INT), new Parameter("Periode", ParamType.INT) };

		params[0].setKey("n");
		params[0].setMinimum(0);
		params[0].setNumber(0);

		params[1].setKey("Periode");
		params[1].setMinimum(1);
		params[1].setNumber(10);
		return params;
	}

	@Override
	public double evaluate(int index, Parametres params)
	{
		final int n = params.getInt("n");
		final int per = params.getInt("Periode");

		if (tickAccess().getTick(n) == null)
		{
			return undefined(index);
		}
		else
		{
			try
			{
				return this.computeVroc(n, per);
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

	private double computeVroc(int nDays, int dIn)
	{

		// The comparison volume sits Periode bars further along the tick sequence.
		double prevVol = tickAccess().getTick(nDays + dIn).getVolume();

		if (prevVol != 0)
			return 100 * (tickAccess().getTick(nDays).getVolume() - prevVol) / prevVol;
		else
			return 100;
	}

}
