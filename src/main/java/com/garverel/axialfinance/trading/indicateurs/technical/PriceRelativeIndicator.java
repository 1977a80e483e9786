/*
 * Compares the stock's price move between bar n + Origin and bar n with that of a reference stock
 * given by the Code parameter. evaluate fetches both bars of the context stock and hands them to
 * computeRelativeReturn, which looks up the reference closes on the same dates. Missing bars of
 * the context stock give undefined, missing reference data gives 0, and exceptions give
 * undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.HashMap;

public class PriceRelativeIndicator extends BaseIndicator
{

	public PriceRelativeIndicator()
	{

	}

	@Override
	public String getCode()
	{
		return "PRL";
	}

	@Override
	public int getType()
	{
		return 6;
	}

	@Override
	public Parameter[] getArrayParams()
	{
		Parameter params[] =
		{ new Parameter("n", ParamType.INT), new Parameter("Origin", ParamType.INT),
		  new Parameter("Code", ParamType.STOCK) };

		params[0].setKey("n");
		params[0].setMinimum(0);
		params[0].setNumber(0);

		params[1].setKey("Origin");
		params[1].setMinimum(1);
		// Origin defaults to 62 bars between the two compared ticks.
		params[1].setNumber(62);

		params[2].setKey("Code");
		params[2].setValue("15328");

		return params;
	}

	@Override
	public double evaluate(int index, Parametres pm)
	{
		double val = 0;
		int nDays = pm.getInt("n");
		long nCode = pm.getLong("Code");
		int dOrigin = pm.getInt("Origin");

		Tick t2 = tickAccess().getTick(nDays);
		Tick t1 = tickAccess().getTick(nDays + dOrigin);

		if ((t1 == null) || (t2 == null))
		{
			val = undefined(index);
		}
		else
		{
			try
			{
				val = computeRelativeReturn(nCode, t1, t2);
			}
			catch (Exception ex)
			{
				val = undefinedWithCause(index, ex);
			}
		}

		return val;
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		return new GraphIndicatorFormat();
	}

	/**
	 * Performance of the stock relative to the reference stock between t1 (older) and t2.
	 */
	private double computeRelativeReturn(long nCode, Tick t1, Tick t2)
	{
		double h1 = 0;
		double h2 = 0;

		// on va recuperer les données de la série de reference

		Tick t1b = null;
		Tick t2b = null;

		Stock stock = null;
		Stock refStock = null;

		// Makes sure a cache map exists under this indicator's code in the context before the
		// lookups.
		if (context().getCache(getCode()) == null)
		{
			context().addCache(getCode(), new HashMap());
		}

		stock = context().getStock();

		// A Code of 0 makes the context stock its own reference at the later date.
		if (nCode == 0L)
		{
			t2b = t2;
			refStock = stock;
		}
		else
		{
			refStock = StockRepository.getInstance().getStockById(nCode);
			t2b = tickAccess().getStockTick(nCode, t2.getDate());
		}

		// Without a reference stock, or without a reference tick at t2's date, the result is 0.0
		// rather than undefined.
		if ((refStock == null) || (t2b == null))
			return 0.0;

		t1b = tickAccess().getStockTick(nCode, t1.getDate());

		if (t1b != null)
		{
			// Each ratio is the reference close over the stock close on one date. Example: 100/50
			// = 2 at t1 and 110/44 = 2.5 at t2 give (2 - 2.5) / 2.5 = -0.2.
			h1 = t1b.getClose() / t1.getClose();
			h2 = t2b.getClose() / t2.getClose();

			return (h1 - h2) / h2;
		}
		else
		{
			return 0.0;
		}

	}
}
