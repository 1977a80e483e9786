/*
 * Computes Chaikin money flow at tick n over Periode ticks. evaluate checks that tick n exists and
 * then delegates to sumMoneyFlow. sumMoneyFlow adds up each tick's volume, weighted by where its
 * close sits within its high-low range, and divides by the volume summed over the same ticks.
 * Exceptions, such as a missing tick in the window, become undefined values carrying their cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Chaikin money flow.
 */
public class ChaikinMoneyFlowIndicator extends BaseIndicator {
	
	@Override
	public String getCode() {
		return "CMF";
	}

	@Override
	public int getType() {
		return 2;
	}
	
	@Override
	public Parameter[] getArrayParams() {
		final Parameter p_n = new Parameter("n", ParamType.INT);
		p_n.setKey("n");
		p_n.setMinimum(0);
		p_n.setNumber(0);
		
		final Parameter p_periode = new Parameter("Periode", ParamType.INT);
		p_periode.setKey("Periode");
		p_periode.setMinimum(1);
		p_periode.setNumber(10);
		
		return new Parameter[] { p_n, p_periode };
	}
	
	@Override
	public double evaluate(final int p_indice, final Parametres p_parametres) {		
		
		final int l_n = p_parametres.getInt("n");
		final int l_periode = p_parametres.getInt("Periode");
		
		if(this.tickAccess().getTick(l_n) == null) {
			return undefined(p_indice);
		} else {
			try {
				return sumMoneyFlow(l_n, l_periode);
			} catch (Exception e) {
				return undefinedWithCause(p_indice, e);
			} 
		}
	}
	
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}
	
	/**
	 * Somme des flux monétaires sur la période, rapportée à la somme des volumes.
	 */
	private double sumMoneyFlow(int initOffset, int p_periode) {
		double l_sumMoneyFlow = 0;
		double l_sumVolume = 0;
		for(int offset=initOffset+p_periode-1; offset >= initOffset; offset--) {
			final Tick l_currentTick = this.tickAccess().getTick(offset);
			// Weights volume by the multiplier ((C-L)-(H-C))/(H-L): volume 1000, high 12,
			// low 10, close 12 gives 1000*(2/2) = 1000. A close at the midpoint adds 0.
			final double l_range = l_currentTick.getHigh() - l_currentTick.getLow();
			// Ticks whose high equals their low are left out of both sums, which avoids dividing
			// by zero. If every tick in the window is flat, both sums stay 0 and the division
			// returns NaN.
			if (l_range != 0) {
				l_sumMoneyFlow += l_currentTick.getVolume() * ((l_currentTick.getClose() - l_currentTick.getLow()) - (l_currentTick.getHigh() - l_currentTick.getClose())) / l_range;
				l_sumVolume += l_currentTick.getVolume();
			}
		}
		// Two ticks of volume 1000 with money flows of 1000 and -500 give 500 / 2000 = 0.25.
		return l_sumMoneyFlow / l_sumVolume;
	}	

}
