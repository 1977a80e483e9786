/*
 * Exposes the bar count that the strategy context reports through getNbBarsPositionClose. It takes
 * no parameters and ignores the index.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

public class PositionCloseBars extends BaseIndicator {

	@Override
	public String getCode() {
		return "DCP";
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
			return context().getStrategyContext().getNbBarsPositionClose(); 
		}
		// With no strategy context there is no count, so NaN is returned instead of undefined(i).
		return Double.NaN;	
		 
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat f = new GraphIndicatorFormat();
		f.setThickness(0);
		return f;
	}

	/**
	 * Marked as not usable in hot lists, since the value only exists inside a strategy context.
	 */
	@Override
	public boolean isHotListUsable() {
		return false;
	}

}
