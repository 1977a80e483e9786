/*
 * Keeps a running total that changes on each bar. On an up close it adds the close minus the lower
 * of the previous close and the bar's low. On a down close it adds the close minus the higher of
 * the previous close and the bar's high. An unchanged close adds nothing. The total is stored
 * under "draw" in the context cache keyed by this indicator's code, so the results depend on
 * evaluating bars in order.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.HashMap;
import java.util.Map;

public class WilliamsAccumulation extends BaseIndicator {

	@Override
	public String getCode() {
		return "ADWP";
	}

	@Override
	public int getType() {
		return 1;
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
		if(tick == null) {
			return undefined(i);
		} else {
			try {
				return cumulativeDraw(n);
			} catch (Exception e) {
				return undefinedWithCause(i, e);}
		}
		
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

	// running total kept in the context cache between successive bars
	private double cumulativeDraw(int i) {
		Map cache = context().getCache(getCode());
		if (cache == null) {
			cache = new HashMap();
			context().addCache(getCode(), cache);
		}

		double draw = removeDraw(cache, i);
		Tick tick = tickAccess().getTick(i);
		// If the previous bar is missing, the next lines throw and evaluate returns
		// undefinedWithCause.
		Tick tick1 = tickAccess().getTick(i + 1);

		double close = tick.getClose();
		double prevClose = tick1.getClose();
		double high = tick.getHigh();
		double low = tick.getLow();
		
		if (close > prevClose) {
			// For example, a previous close of 10, a low of 9.5 and a close of 11 add 1.5.
			draw += (close - Math.min(prevClose, low));
		} else if (close < prevClose) {
			draw += (close - Math.max(prevClose, high));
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
