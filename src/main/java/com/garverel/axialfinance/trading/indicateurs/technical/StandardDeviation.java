/*
 * Returns the library standard deviation of the current stock's prices over periode bars, read at
 * the bar n steps back. It gives undefined(i) when that bar is missing and undefinedWithCause(i,
 * e) when the computation throws.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.TickPriceSeries;

public class StandardDeviation extends BaseIndicator {

	@Override
	public String getCode() {

		return "STD";
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public Parameter[] getArrayParams() {

		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0);
		nParam.setNumber(0);

		Parameter periodeParam = new Parameter("Periode", ParamType.INT);
		periodeParam.setKey("Periode");
		periodeParam.setMinimum(1);
		periodeParam.setNumber(10);

		return new Parameter[] { nParam, periodeParam };

	}

	@Override
	public double evaluate(int i, Parametres parameters) {

		int n = parameters.getInt("n");
		int periode = parameters.getInt("Periode");
		Tick tick = tickAccess().getTick(n);
		if (tick == null) {
			return undefined(i);
		} else {
			try {
				// No price field is passed, so the series uses whatever default TickPriceSeries
				// applies; this indicator has no Prix parameter.
				TickPriceSeries prices = new TickPriceSeries(tickAccess()::getTick);
				// The library class is written with its full package name because its simple name
				// clashes with this class.
				return new com.garverel.commun.indicators.StandardDeviation(prices, periode).setForward()
						.valueAt(n);
			} catch (Exception e) {
				return undefinedWithCause(i, e);
			}
		}

	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

}
