package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;

/**
 * Une condition de vente qui est vraie si le motif de barres atteint la taille minimale
 * et que sa barre la plus récente s'est élevée au-dessus de la plus ancienne.
 * 
 */
public class TbogSell extends ThreeBarSetupCondition {
	
	@Override
	public String getCode() {
		return "TBOUGSell";
	}

	@Override
	public String getFormula() {
		return "TBOGS(n)";
	}

	@Override
	protected int getDirection() {
		return TradeSignal.SIDE_SHORT;
	}

	@Override
	protected boolean isEntryTrigger(int n, int patternSize, double minPatternSize) {
		TickLookup tickAccess = ContexteEvaluation.getInstance().getTickAccess();
		
		// trouver le plus haut / plus bas du motif
		double high = Double.MIN_VALUE;
		// high starts at Double.MIN_VALUE, the smallest positive double, not the most negative, so
		// it serves as a floor only while prices are positive.
		double low = Double.MAX_VALUE;
		for (int m = 0;m < patternSize;m++){
			// Missing ticks are skipped, so the range covers only the bars that exist.
			Tick tick = tickAccess.tickFromEnd(n + m);
			if (tick != null) {
				high = Math.max(high, tick.getHigh());
				low = Math.min(low, tick.getLow());	
			}
		}
		
		// tick est le dernier tick du motif
		Tick tick = tickAccess.tickFromEnd(n + patternSize - 1);
		
		// tick0 est le premier tick du motif
		Tick tick0 = tickAccess.tickFromEnd(n);
		
		if (tick != null && tick0 != null) {
			double range = high - low; // taille du motif
			
			// The oldest bar's high must be below the newest bar's low (tick0 is the newest bar),
			// and the average must sit more than threshold below the newest close.
			if (range >= minPatternSize &&
				tick0.getLow() > tick.getHigh() &&
				movingAverage(n, lookback) < tick0.getClose() - threshold)
				return true;
		}
		
		return false;
	}
	
	
}
