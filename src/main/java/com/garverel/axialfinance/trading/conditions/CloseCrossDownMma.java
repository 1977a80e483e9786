/*
 * Detects the "CLO" value moving from at or above a simple moving average to below it between bars
 * n + 1 and n. evaluate builds a price series from the evaluation context's tick access, wraps it
 * in a SimpleMovingAverage of length Periode, and compares close and average at both points. The
 * series is rebuilt on every call.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class CloseCrossDownMma extends Condition {

	
	public CloseCrossDownMma() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n = paramsList.getInt("n");
		int period = paramsList.getInt("Periode");

		TickPriceSeries priceXSeries = new TickPriceSeries(ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd);
		Series maSeries = new SimpleMovingAverage(priceXSeries, period).setForward();

		Parametres p1Params = new Parametres();
		p1Params.setInt("n", n + 1);

		Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		// Despite their names, ch1 holds the value at n and ch0 the value at n + 1.
		double ch1 = indicator.evaluate(n, paramsList);
		double ch0 = indicator.evaluate(n + 1, p1Params);
		double ma1 = maSeries.valueAt(n + 1);
		double ma0 = maSeries.valueAt(n);

		// Example: at n + 1 a close of 10.1 and an average of 10.0, then at n a close of 9.9 and
		// an average of 10.0, gives true. A close equal to the average at n gives false.
		return ch0 >= ma1 && ch1 < ma0;

	}

	@Override
	public String getCode() {
		return "CLOcutdownMMA";
	}

	@Override
	public String getFormula() {

		return "CLO(n) ➘ MMAR(n, Periode)";

	}

	 @
	Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0.0);
		nParam.setNumber(0.0);

		Parameter periodParam = new Parameter("Periode", ParamType.INT);
		periodParam.setKey("Periode");
		// Periode must be at least 1 and defaults to 10.
		periodParam.setMinimum(1.0);
		periodParam.setNumber(10.0);

		return new Parameter[] { nParam, periodParam };
	}

}
