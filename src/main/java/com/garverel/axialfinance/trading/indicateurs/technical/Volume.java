/*
 * Returns the raw volume of the bar n steps back, or undefined(i) when that bar does not exist.
 * There is no averaging and no cache, so each call depends only on n.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class Volume extends BaseIndicator {

	@Override
	public String getCode() {
		return "VOL";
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
		// A missing bar gives undefined(i), which keeps it distinct from a real volume of zero.
		if (tick == null) {
			return undefined(i);
		} else {
			return tick.getVolume();
		}

	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat f = new GraphIndicatorFormat();
		f.setThickness(1);
		return f;
	}

}
