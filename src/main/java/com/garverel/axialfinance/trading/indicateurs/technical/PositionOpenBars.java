/*
 * Exposes the bar count that the strategy context reports through getNbBarsPositionOpen. It takes
 * no parameters and ignores the index.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

public class PositionOpenBars extends BaseIndicator {

	@Override
	public String getCode() {
		return "DOPN";
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public Parameter[] getArrayParams() {
		return new Parameter[] {};
	}

	@Override
	public double evaluate(int i, Parametres parameters) {
		if(context().getStrategyContext() != null) {
			return context().getStrategyContext().getNbBarsPositionOpen(); 
		}
		// When no strategy context is set, the result is NaN rather than undefined(i).
		return Double.NaN;	
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat f = new GraphIndicatorFormat();
		f.setThickness(0);
		return f;
	}

	/**
	 * Marked as not usable in hot lists, because the count is only available while a strategy
	 * context exists.
	 */
	@Override
	public boolean isHotListUsable() {
		return false;
	}
	
}
