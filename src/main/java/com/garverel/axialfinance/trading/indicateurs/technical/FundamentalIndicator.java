/*
 * Base for indicators whose value comes from company data rather than price bars. evaluate hands
 * the whole computation to the subclass's computeValue without reading the bar index or the
 * parameters, so each bar gets the same value.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

public abstract class FundamentalIndicator extends BaseIndicator
{

	/**
	 * Takes no arguments, so a subclass must find its data elsewhere; NetResultIndicator, for one,
	 * reads the stock from context().
	 */
	protected abstract double computeValue();

	@Override
	public int getType()
	{
		return 8;
	}

	@Override
	public Parameter[] getArrayParams()
	{

		Parameter[] params =
		{ new Parameter("n", ParamType.INT) };

		params[0].setKey("n");
		params[0].setMinimum(0);
		params[0].setNumber(0);

		return params;
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		return new GraphIndicatorFormat();
	}

	@Override
	public double evaluate(int index, Parametres params)
	{

		return computeValue();
	}

	@Override
	public boolean isHotListUsable()
	{
		return false;
	}
}
