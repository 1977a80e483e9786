/*
 * Gives the Aroon down value at tick n. evaluate reads n and Periode and returns undefined when
 * tick n is absent. Otherwise lowestLowOffset scans the Periode ticks starting at offset n for the
 * lowest low. Any exception raised during that scan, such as a missing tick inside the window,
 * becomes an undefined value carrying its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Aroon down.
 */
public class AroonDownIndicator extends BaseIndicator {
	
	@Override
	public String getCode() {
		return "AROdown";
	}

	@Override
	public int getType() {
		return 6;
	}
	
	@Override
	public Parameter[] getArrayParams() {
		// n picks the reference tick. Periode, default 10, is how many ticks lowestLowOffset scans
		// from it.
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
				return lowestLowOffset(l_n, l_periode);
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
	 * Identification de l'indice du price le  plus bas sur la période récente.
	 * @param initOffset jour de référence
	 * @param p_periode nb de jours du calcul de plus bas
	 * @return aroon
	 */
	private double lowestLowOffset(final int initOffset, final int p_periode) {
		int l_lowestLowOffset = p_periode;
		double l_lowestLow = Double.MAX_VALUE;
		// The walk starts at the farthest offset and ends on the reference tick. Because the
		// comparison is strict, the farthest of several equal lows is the one kept.
		for(int offset = initOffset + p_periode - 1; offset >= initOffset; offset--) {
			final Tick l_tick = this.tickAccess().getTick(offset);
			if(l_tick.getLow() < l_lowestLow) {
				l_lowestLow = l_tick.getLow();
				l_lowestLowOffset = offset - initOffset;
			}
		}
		// With Periode 10 and the lowest low 3 offsets from the reference, this gives 100 * (1 -
		// 3/9) = 66.7. A low on the reference tick gives 100, and a low at the far end of the
		// window gives 0.
		return 100 * (1 - (double)l_lowestLowOffset / (double)(p_periode-1)); // On calcule un pourcentage
	}

}
