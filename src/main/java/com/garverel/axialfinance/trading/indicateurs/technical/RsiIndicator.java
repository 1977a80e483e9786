/*
 * Returns the relative strength index at bar n with period Periode. evaluate builds a
 * RelativeStrengthIndex over a TickPriceSeries that pulls ticks through tickAccess, then reads it
 * at n. Any exception from that read becomes undefinedWithCause. Unlike several sibling
 * indicators, it makes no separate check that bar n exists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.RelativeStrengthIndex;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

public class RsiIndicator extends BaseIndicator
{

	public RsiIndicator()
	{
		super();
	}

	@Override
	public String getCode()
	{
		return "RSI";
	}

	@Override
	public int getType()
	{
		return 1;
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
		// The RSI is taken at bar n, like the other indicators; index only names the bar in errors.
		final int p = pm.getInt("Periode");

		Series rsi = createRsi(p);
		try
		{
			return rsi.valueAt(n);
		}
		catch (Exception ex)
		{
			return undefinedWithCause(index, ex);
		}
	}
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		return new GraphIndicatorFormat();
	}

	/**
	 * Protected so a subclass can change how the series is built. evaluate calls it again on every
	 * evaluation, passing the period read from the parameters.
	 */
	protected Series createRsi(int p)
	{
		return new RelativeStrengthIndex(new TickPriceSeries(tickAccess()::getTick), p).setForward();
	}

}
