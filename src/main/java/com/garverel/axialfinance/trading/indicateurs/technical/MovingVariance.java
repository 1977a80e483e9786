/*
 * Reports, for the bar n steps back, the value of an AdaptiveMovingAverage built over one chosen
 * price field of the current stock's bars, using the period as its length. The three parameters
 * are read from Parametres by key in evaluate. Any exception thrown while reading the average is
 * turned into an undefined result.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.AdaptiveMovingAverage;

public class MovingVariance extends BaseIndicator {

	@Override
	public String getCode() {
		return "MMVR";
	}

	@Override
	public int getType() {
		return 6;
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

		Parameter prixParam = new Parameter("Prix", ParamType.PRIX);
		prixParam.setKey("Prix");
		prixParam.setValue(PriceField.CLOSE);

		return new Parameter[] { nParam, periodeParam, prixParam };
	}

	@Override
	public double evaluate(int i, Parametres parameters) {
		int n = parameters.getInt("n");
		int periode = parameters.getInt("Periode");
		// The price field arrives as an int code, which TickPriceSeries uses to pick the field;
		// the Prix parameter defaults to the close.
		int prix = parameters.getInt("Prix");
		Tick tick = tickAccess().getTick(n);
		if (tick == null) {
			return undefined(i);
		} else {
			Series prices = new TickPriceSeries(tickAccess()::getTick, prix);
			// A new average object is built on every call, so this method keeps nothing from one
			// bar to the next.
			Series movingVariance = new AdaptiveMovingAverage(prices, periode).setForward();
			try {
				return movingVariance.valueAt(n);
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
