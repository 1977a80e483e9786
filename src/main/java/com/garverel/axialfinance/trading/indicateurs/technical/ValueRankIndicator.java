/*
 * Returns the value of the resistance level of a chosen rank for the context stock. evaluate uses
 * bar n only to decide whether the value is defined. The level itself comes from rankValue, which
 * asks the shared ResSupManager for it, so each existing bar gets the same level.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

/**
 * Permet de suivre un rang donne de resistance.
 */
public class ValueRankIndicator extends BaseIndicator
{

	public ValueRankIndicator()
	{
		super();
	}

	@Override
	public String getCode()
	{
		return "LVLR";
	}

	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public Parameter[] getArrayParams()
	{
		Parameter params[] = { new Parameter("n", ParamType.INT), new Parameter("Rang", ParamType.INT) };

		params[0].setKey("n");
		params[0].setMinimum(0);
		params[0].setNumber(0);

		params[1].setKey("Rang");
		params[1].setMinimum(1);
		// Rang defaults to 1, the first resistance rank.
		params[1].setNumber(1);

		return params;
	}

	@Override
	public double evaluate(int index, Parametres pm)
	{
		double res = 0.;
		int nDays = pm.getInt("n");
		int nRank = pm.getInt("Rang");

		Tick tick = tickAccess().getTick(nDays);

		if (tick == null)
		{
			res = undefined(index);
		}
		else
		{
			res = rankValue(nRank);
		}

		return res;
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		return new GraphIndicatorFormat();
	}

	private double rankValue(int rank)
	{
		Stock code = context().getStock();

		// No context stock, or a rank outside 1 to 3, gives 0.0 rather than undefined. The
		// parameter minimum of 1 for Rang does not cap it at 3.
		if (code == null)
			return 0.0;
		if ((rank < 1) || (rank > 3))
			return 0.0;

		// The resistance level is taken from the shared ResSupManager, which creates it if it is
		// missing.
		return ResSupManager.getInstance().getOrCreateResSup(code, ResSup.RESISTANCE, rank).getValue();
	}

	/**
	 * Returns false, as FundamentalIndicator does.
	 */
	@Override
	public boolean isHotListUsable()
	{
		return false;
	}
}
