/*
 * Reports the strategy context's count of bars since the signal opened. The bar index and the
 * parameters are ignored, so the result depends only on the context at the time of the call.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

/**
 * Number of bars since the strategy signal was opened, or NaN outside of a strategy context.
 */
public class BarsSinceSignal extends BaseIndicator {

	public String getCode() {
		return "DDSO";
	}

	public int getType() {
		return 0;
	}

	public Parameter[] getArrayParams() {
		return new Parameter[] {};
	}

	public double evaluate(int noBougie, Parametres params) {
		// Outside a strategy run there is no strategy context, so NaN is returned directly and no
		// ArithmeticException is thrown through undefined().
		if (context().getStrategyContext() != null) {
			return context().getStrategyContext().getNbBarsSignalOpen();
		} else {
			return Double.NaN;
		}
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat conf = new GraphIndicatorFormat();
		conf.setThickness(0);
		return conf;
	}
	
	@Override
	public boolean isHotListUsable() {
		return false;
	}
}
