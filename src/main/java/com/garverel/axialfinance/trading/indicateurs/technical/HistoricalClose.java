/*
 * Returns a close value taken from the current stock's schedule. The tick at offset n is looked up
 * only to decide whether the value is defined, and none of its prices are used.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Close taken from the current schedule of the stock.
 */
public class HistoricalClose extends BaseIndicator {

	public String getCode() {
		return "HCLOSE";
	}

	public int getType() {
		return 0;
	}

	public Parameter[] getArrayParams() {
		Parameter paramN = new Parameter("n", ParamType.INT);
		paramN.setKey("n");
		paramN.setMinimum(0);
		paramN.setNumber(0);
		return new Parameter[] { paramN };
	}

	public double evaluate(int noBougie, Parametres params) {
		Tick tick = tickAccess().tickFromEnd(params.getInt("n"));
		if (tick == null)
			return undefined(noBougie);
		// The result does not depend on n, so every defined bar gets the same value for a given
		// schedule state.
		return context().getStock().getCurrentSchedule().getClose(2);
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat conf = new GraphIndicatorFormat();
		conf.setThickness(1);
		return conf;
	}

	@Override
	public boolean isHotListUsable() {
		return false;
	}
}
