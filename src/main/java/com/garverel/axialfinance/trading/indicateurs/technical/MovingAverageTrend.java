/*
 * Computes a linear weighted moving average of the chosen price field over Periode ticks, read at
 * offset n from the end. Each call wraps the tick access in a price series, caches it and feeds it
 * to the averaging series, so nothing is kept between evaluations.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.LinearWeightedAverage;

/**
 * Linear weighted moving average of the chosen price over the period.
 */
public class MovingAverageTrend extends BaseIndicator {
	public String getCode() {
		return "MMPD";
	}

	public int getType() {
		return 6;
	}

	/**
	 * The defaults are offset 0, period 10 (minimum 1) and the close price; evaluate reads these
	 * values by the keys n, Periode and Prix.
	 */
	public Parameter[] getArrayParams() {
		Parameter paramN = new Parameter("n", ParamType.INT);
		paramN.setKey("n");
		paramN.setMinimum(0);
		paramN.setNumber(0);

		Parameter paramP = new Parameter("Periode", ParamType.INT);
		paramP.setKey("Periode");
		paramP.setMinimum(1);
		paramP.setNumber(10);

		Parameter paramPrice = new Parameter("Prix", ParamType.PRIX);
		paramPrice.setKey("Prix");
		paramPrice.setValue(PriceField.CLOSE);
		return new Parameter[] { paramN, paramP, paramPrice };
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat conf = new GraphIndicatorFormat();
		conf.setThickness(0);
		return conf;
	}

	public double evaluate(int noBougie, Parametres params) {
		int n = params.getInt("n");
		int period = params.getInt("Periode");
		int price = params.getInt("Prix");

		// The CachedSeries is created on every call, so any values it holds last only for this
		// evaluation.
		CachedSeries series = new CachedSeries(new TickPriceSeries(tickAccess()::tickFromEnd, price));
		Series movingAverage = new LinearWeightedAverage(series, period).setForward();
		return movingAverage.valueAt(n);
	}
}
