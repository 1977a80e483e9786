/*
 * Returns a smoothed stochastic oscillator at offset n. A StochasticOscillator over Periode ticks
 * (default 14) is wrapped in a CachedSeries, then averaged by a simple moving average over
 * PeriodeK values (default 3). Both series are rebuilt from the tick accessor on every evaluate
 * call. Tick n is not checked for null first; instead, any exception raised while computing is
 * turned into an undefined value for bar i.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StochasticOscillator;
import com.garverel.commun.indicators.TickSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class StochasticIndicator extends BaseIndicator
{
	public StochasticIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "STOK";
	}
	@Override
	public int getType()
	{
		return 1;
	}
	@Override
	public Parameter[] getArrayParams()
	{
		Parameter[] array = new Parameter[3];
		Parameter p;

		p = new Parameter("n", ParamType.INT);
		p.setKey("n");
		p.setMinimum(0);
		p.setNumber(0);
		array[0] = p;

		p = new Parameter("Periode", ParamType.INT);
		p.setKey("Periode");
		p.setMinimum(1);
		p.setNumber(14);
		array[1] = p;

		p = new Parameter("PeriodeK", ParamType.INT);
		p.setKey("PeriodeK");
		p.setMinimum(1);
		p.setNumber(3);
		array[2] = p;

		return array;
	}
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		return new GraphIndicatorFormat();
	}
	@Override
	public double evaluate(int i, Parametres param)
	{
		int n = param.getInt("n");
		int periode = param.getInt("Periode");
		int periodeK = param.getInt("PeriodeK");

		// The method reference is cast to TickSeries so it fits the oscillator's constructor.
		CachedSeries stochaInd = 
				new CachedSeries(new StochasticOscillator((TickSeries) tickAccess()::getTick, periode).setForward());


		Series cible = new SimpleMovingAverage(stochaInd, periodeK).setForward();

		try
		{
			// The value is read inside the try so that exceptions from the oscillator or the
			// average are both caught.
			return cible.valueAt(n);
		}
		catch(Exception e)
		{
			return undefinedWithCause(i, e);
		}
	}
}
