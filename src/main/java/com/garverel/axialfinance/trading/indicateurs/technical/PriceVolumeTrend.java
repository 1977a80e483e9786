/*
 * Accumulates a price volume trend. Each evaluation adds the close's relative change from the
 * previous tick, times the tick's volume, to the last result stored under "draw" in this code's
 * context cache. The running total therefore depends on call order, and every evaluation, even one
 * at a different offset, builds on the value the previous call left.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.HashMap;
import java.util.Map;

/**
 * Price volume trend, accumulated through the "draw" entry of the context cache.
 */
public class PriceVolumeTrend extends BaseIndicator {
	public String getCode() {
		return "PVT";
	}

	public int getType() {
		return 2;
	}

	public Parameter[] getArrayParams() {
		Parameter paramN = new Parameter("n", ParamType.INT);
		paramN.setKey("n");
		paramN.setMinimum(0);
		paramN.setNumber(0);
		return new Parameter[] { paramN };
	}

	public double evaluate(int noBougie, Parametres paramValues) {
		int tickIndex = paramValues.getInt("n");
		Tick currentTick = tickAccess().tickFromEnd(tickIndex);
		if (currentTick == null)
			return undefined(noBougie);
		
		double tickValue;
		try {
			tickValue = computePvt(tickIndex);
		} catch (Exception e) {
			return undefinedWithCause(noBougie, e);
		}
		
		return tickValue;
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

	private double computePvt(int noBougie) {
		Map cache = context().getCache(getCode());
		if (cache == null) {
			cache = new HashMap();
			context().addCache(getCode(), cache);
		}
		double previousValue = readPreviousDraw(cache, noBougie);			
		Tick cloture = tickAccess().tickFromEnd(noBougie);
		Tick clotureprec = tickAccess().tickFromEnd(noBougie + 1);
		// Example: a stored value of 1000, a close of 102 after 100 and a volume of 500 give 1000
		// + 0.02 × 500 = 1010, which replaces the stored value.
		double result = previousValue + ((cloture.getClose() - clotureprec.getClose()) / clotureprec.getClose())
                * cloture.getVolume();
		cache.put("draw", result);
		return result;
	}

	private double readPreviousDraw(Map cache, int noBougie) {
		// The value is removed before the new one is computed, so a failed computation leaves
		// nothing stored and the next call restarts from 0.
		Double previousValue = (Double) cache.remove("draw");
		if (previousValue != null) {
			return previousValue.doubleValue();
		}
		return 0;
	}
}
