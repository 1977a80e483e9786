/*
 * Computes a zero-lag MACD for the tick at offset n from a short and a long period (defaults 12
 * and 26). On every call zeroLagMacd replays exponential smoothing from a window of older ticks
 * forward to n, and returns the short lag-corrected average minus the long one. A missing tick n
 * gives undefined, and no exception handling is done here.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class ZeroLagMacdIndicator extends BaseIndicator
{
	public ZeroLagMacdIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "MZLD";
	}
	@Override
	public int getType()
	{
		return 6;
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

		p = new Parameter("PeriodeCt", ParamType.INT);
		p.setKey("PeriodeCt");
		p.setMinimum(1);
		p.setNumber(12);
		array[1] = p;

		p = new Parameter("PeriodeLt", ParamType.INT);
		p.setKey("PeriodeLt");
		p.setMinimum(1);
		p.setNumber(26);
		array[2] = p;

		return array;
	}
	@Override
	public double evaluate(int i, Parametres param)
	{
		int n = param.getInt("n");
		int periodeCt = param.getInt("PeriodeCt");
		int periodeLt = param.getInt("PeriodeLt");

		return zeroLagMacd(n, periodeCt, periodeLt);
	}
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		GraphIndicatorFormat format = new GraphIndicatorFormat();
		format.setThickness(1);
		return format;
	}
	private double zeroLagMacd(int ind, int periodeCT, int periodeLT) 
	{
		if ( tickAccess().getTick(ind) == null )
			return undefined(ind);


		// The warm-up window is five times the sum of the periods, with a floor of 250 ticks; the
		// defaults give 5*38 = 190, so 250 is used.
		int lag = Math.max(5*(periodeCT+periodeLT),250);

		int till = ind + lag;

		// The smoothing factor is 2/(p+1): about 0.154 for 12 and about 0.074 for 26.
		double alphaCT = 2.0/(periodeCT + 1);
		double zeroLagEmaCT = 0F;
		double emaCT = 0F;
		double emaCT_ema = 0F;

		double alphaLT = 2.0/(periodeLT + 1);
		double zeroLagEmaLT = 0F;
		double emaLT = 0F;
		double emaLT_ema = 0F;

		// the EMAs are warmed up over a long window of older ticks before reaching ind
		for (int k = till; k >= ind; k--) 
		{
			Tick t = tickAccess().getTick(k);
			// A null tick is skipped and leaves the averages as they were. Every average starts at
			// 0, so a short history pulls the result toward 0.
			if (t == null)
				continue;

			zeroLagEmaCT = alphaCT * t.getClose() + (1f-alphaCT) * zeroLagEmaCT;
			// This second average smooths the first, and the double-smoothed value is used for the
			// lag correction below.
			emaCT = alphaCT * zeroLagEmaCT + (1f-alphaCT) * emaCT; 

			zeroLagEmaLT = alphaLT * t.getClose() + (1f-alphaLT) * zeroLagEmaLT;
			emaLT = alphaLT * zeroLagEmaLT + (1f-alphaLT) * emaLT;
		}

		double temp;
		// For each period, 2*EMA - EMA(EMA) removes most of the average's lag; the short corrected
		// value minus the long one is the result.
		temp = 2f*zeroLagEmaCT - emaCT;
		temp -= (2f*zeroLagEmaLT - emaLT);

		return temp;
	}
}
