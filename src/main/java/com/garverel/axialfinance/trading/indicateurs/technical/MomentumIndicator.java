/*
 * Computes momentum at bar n as the close of bar n minus the close of bar n + Periode, or
 * undefined when either bar is missing.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class MomentumIndicator extends BaseIndicator
{

	public MomentumIndicator()
	{

	}

	@Override
	public String getCode()
	{
		return "MOM";
	}

	@Override
	public int getType()
	{
		return 6;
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
		double	  a = 0;

		Tick tickN  = tickAccess().getTick(n);
		// The comparison bar lies Periode bars further along the tick sequence, the direction that
		// PriceRelativeIndicator treats as older.
		Tick tickNP = tickAccess().getTick(n + per);

		// The null checks are the only guard here, since no try block wraps the subtraction.
		if ((tickN == null) || (tickNP == null))
			a = undefined(index);
		else
			a = tickN.getClose() - tickNP.getClose();

		return a;
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		return new GraphIndicatorFormat();
	}
}
