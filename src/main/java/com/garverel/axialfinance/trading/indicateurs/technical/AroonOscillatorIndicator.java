/*
 * Computes an Aroon-style oscillator at bar n from two scans of the same Periode-bar window that
 * starts at n. aroonUpValue finds where the highest high sits, aroonDownValue finds where the
 * lowest low sits, and aroonOscillatorValue combines the two scores. evaluate first checks that
 * bar n exists. Any exception thrown during the scans, such as one caused by a missing bar inside
 * the window, is turned into undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class AroonOscillatorIndicator extends BaseIndicator
{

	public AroonOscillatorIndicator()
	{
		super();
	}

	@Override
	public String getCode()
	{
		return "AROosc";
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
				return aroonOscillatorValue(n, per);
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

	private double aroonOscillatorValue(int base, int nbj)
	{
		// Up minus down spans -100 to 100, and this maps it onto 0 to 100: up 100 and down 0 give
		// 100, up 0 and down 100 give 0, and equal scores give 50.
		return (aroonUpValue(base, nbj) - aroonDownValue(base, nbj) + 100) / 2;
	}

	private double aroonUpValue(int base, int nbj)
	{
		int nMaxUp = nbj + 0;
		double vMaxUp = Double.MIN_VALUE;
		Tick tick;

		// Walks from the far end of the window, base + nbj - 1, back to base. With the strict
		// comparison below, a tie keeps the bar met first, which is the one farthest from base.
		for (int i = base + nbj - 1; i >= base; i--)
		{
			tick = tickAccess().getTick(i);

			if (tick.getHigh() > vMaxUp)
			{
				vMaxUp = tick.getHigh();
				nMaxUp = i - base;
			}
		}

		// With nbj = 10 the score is 100 when the high sits at base and 0 when it sits nine bars
		// away. An offset of 3 gives 100 * (1 - 3/9) ≈ 66.7.
		return (100 * (1 - (double) nMaxUp / (double) (nbj - 1)));
	}

	private double aroonDownValue(int base, int nbj)
	{
		int nMaxDown = nbj + 0;
		double vMaxDown = Double.MAX_VALUE;
		Tick tick;

		for (int i = base + nbj - 1; i >= base; i--)
		{
			tick = tickAccess().getTick(i);
			// Mirrors the up scan on lows, so a score near 100 means the lowest low lies close to
			// base.
			if (tick.getLow() < vMaxDown)
			{
				vMaxDown = tick.getLow();
				nMaxDown = i - base;
			}
		}

		return (100 * (1 - (double) nMaxDown / (double) (nbj - 1)));
	}
}
