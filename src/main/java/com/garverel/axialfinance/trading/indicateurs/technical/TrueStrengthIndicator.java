/*
 * Computes a true strength index at bar n. evaluate turns close-to-close changes into a cached
 * series and smooths both the changes and their absolute values with an ExponentialWindowAverage
 * of Periode1. It smooths both results again with Periode2 and returns 100 times the ratio of the
 * two. Bar n must exist, and exceptions raised while reading the chain become undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

public class TrueStrengthIndicator extends BaseIndicator
{

	public TrueStrengthIndicator()
	{
		super();
	}

	@Override
	public String getCode()
	{
		return "TSI";
	}

	@Override
	public int getType()
	{
		return 6;
	}

	@Override
	public Parameter[] getArrayParams()
	{
		Parameter params[] = { new Parameter("n", ParamType.INT), new Parameter("Periode1", ParamType.INT),
							   new Parameter("Periode2", ParamType.INT) };

		params[0].setKey("n");
		params[0].setMinimum(0);
		params[0].setNumber(0);

		params[1].setKey("Periode1");
		params[1].setMinimum(1);
		// The defaults are 60 bars for the first smoothing and 12 for the second.
		params[1].setNumber(60);

		params[2].setKey("Periode2");
		params[2].setMinimum(1);
		params[2].setNumber(12);

		return params;
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		GraphIndicatorFormat grfIndFor = new GraphIndicatorFormat();
		// Draws the indicator line with thickness 1.
		grfIndFor.setThickness(1);
		return grfIndFor;
	}

	@Override
	public double evaluate(int index, Parametres pm)
	{
		final int n = pm.getInt("n");
		final int per1 = pm.getInt("Periode1");
		final int per2 = pm.getInt("Periode2");

		if (tickAccess().getTick(n) == null)
		{
			return undefined(index);
		}
		else
		{
			// The change at bar i is its close minus the close of bar i + 1, or NaN when either
			// bar is missing.
			CachedSeries cs = new CachedSeries((i) ->
			{
				Tick tick = tickAccess().getTick(i);
				Tick nextTick = tickAccess().getTick(i + 1);

				if (tick != null && nextTick != null)
				{
					return tick.getClose() - nextTick.getClose();
				}
				else
				{
					return Double.NaN;
				}
			});

			CachedSeries movingAvg = new CachedSeries(new ExponentialWindowAverage(cs, per1, per1).setForward());
			// The absolute series reads the same cached changes, so both averages see identical
			// inputs apart from the sign.
			CachedSeries movingAbsAvg = new CachedSeries(
					new ExponentialWindowAverage((i) -> Math.abs(cs.valueAt(i)), per1, per1).setForward());

			// Each second smoothing reads its first-stage average through a CachedSeries wrapper.
			AbstractIndicator movingTemaAvg = new ExponentialWindowAverage(movingAvg, per2, per2).setForward();
			AbstractIndicator movingAbsTemaAvg = new ExponentialWindowAverage(movingAbsAvg, per2, per2).setForward();

			// Numerator and denominator run through the same averaging. If every change is a rise
			// the two are equal and the result is 100, and if every change is a fall the result is
			// -100.
			Series moving = new CachedSeries((i) -> 100 * movingTemaAvg.valueAt(i) / movingAbsTemaAvg.valueAt(i));

			try
			{
				return moving.valueAt(n);
			}
			catch (Exception ex)
			{
				return undefinedWithCause(index, ex);
			}
		}
	}
}
