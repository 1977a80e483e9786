/*
 * Computes an exponential moving average of a chosen price field at the tick n bars back. It wraps
 * the tick prices in a price series, averages that series over the period and reads the value at
 * n.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

public class ExponentialMovingAverage extends BaseIndicator {


	public ExponentialMovingAverage() {
	}

	@Override
	public String getCode() {
		return "MMEX";
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);
		
		Parameter p2 = new Parameter("Periode", ParamType.INT);
		p2.setKey("Periode");
		p2.setMinimum(1);
		p2.setNumber(10);

		Parameter p3 = new Parameter("Prix", ParamType.PRIX);
		p3.setKey("Prix");
		// The price field defaults to the close, and evaluate reads it back as an int.
		p3.setValue(PriceField.CLOSE);

		return new Parameter[] { p1, p2, p3 };
	}


	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat gr = new GraphIndicatorFormat();
		gr.setThickness(0);
		return gr;
	}


	@Override
	public double evaluate(int index, Parametres params) {
		int n = params.getInt("n");
		int period = params.getInt("Periode");
		int priceField = params.getInt("Prix");

		Tick cours  = tickAccess().getTick(n);
		// A missing tick n gives undefined before any series is built.
		if (cours == null) return undefined(index);
		
		// The series is rebuilt on each call, and exceptions from valueAt propagate to the caller.
		Series series = new ExponentialWindowAverage(new TickPriceSeries(tickAccess()::getTick,priceField), period).setForward();
		
		return series.valueAt(n);
	}


	
}
