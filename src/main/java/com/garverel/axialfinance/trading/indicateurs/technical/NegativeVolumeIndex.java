/*
 * Keeps a running total that adds the percentage close-to-close change of each bar whose volume is
 * lower than the previous bar's, and leaves the total unchanged otherwise. The total is stored
 * under the key "draw" in a map that the context caches under this indicator's code. Each evaluate
 * call builds on what the previous call stored, so the output depends on the order in which bars
 * are evaluated.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.HashMap;
import java.util.Map;

public class NegativeVolumeIndex extends BaseIndicator {

	@Override
	public String getCode() {
		return "NVI";
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0);
		nParam.setNumber(0);

		return new Parameter[] { nParam };

	}

	@Override
	public double evaluate(int i, Parametres parameters) {
		int n = parameters.getInt("n");
		Tick tick = tickAccess().getTick(n);
		if (tick == null) {
			return undefined(i);
		} else {
			try {
				return negativeVolumeIndex(n);
			} catch (Exception e) {
				return undefinedWithCause(i, e);
			}
		}
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

	private double negativeVolumeIndex(int i) {

		Map cache = context().getCache(getCode());
		if (cache == null) {
			cache = new HashMap();
			context().addCache(getCode(), cache);
		}

		// The stored total is taken out and the new one put back, so the map holds at most one
		// value.
		double draw = removeDraw(cache, i);
		Tick tick = tickAccess().getTick(i);
		Tick tick1 = tickAccess().getTick(i + 1);

		// If the previous bar is missing, the next line throws, and evaluate turns that into
		// undefinedWithCause.
		double volume = tick.getVolume();
		double prevVolume = tick1.getVolume();

		if (volume < prevVolume) {

			double close = tick.getClose();
			double prevClose = tick1.getClose();
			// division par zero
			if (prevClose > 0.0d) {
				// For example, a close of 102 after 100, on lower volume, adds 2.0.
				double change = 100.0 * (close - prevClose) / prevClose;
				draw += change;
			}
		}

		cache.put("draw", draw);
		return draw;

	}

	private double removeDraw(Map map, int i) {
		Double drawDouble = (Double) map.remove("draw");
		if (drawDouble != null) {
			return ((double) drawDouble);
		}
		return 0;
	}
}
