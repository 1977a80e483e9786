/*
 * Detects a crossover between two simple moving averages of the same tick price series. The first,
 * of length Periode1 read around n1, must move from at or above the second, of length Periode2
 * read around n2, to strictly below it. Both averages are rebuilt from the evaluation context on
 * each call.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class MovingAvgCrossDown extends Condition {

	
	public MovingAvgCrossDown() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n1 = paramsList.getInt("n1");
		int n2 = paramsList.getInt("n2");
		int period1 = paramsList.getInt("Periode1");
		int period2 = paramsList.getInt("Periode2");

		// One price series feeds both averages, so they differ only by length.
		TickPriceSeries priceXSeries = new TickPriceSeries(ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd);

		Series ma1Series = new SimpleMovingAverage(priceXSeries, period1).setForward();

		Series ma2Series = new SimpleMovingAverage(priceXSeries, period2).setForward();

		// Each average is read one step past its own offset and then at the offset itself. Because
		// n1 and n2 are independent, the two lines may be compared at different bars.
		double m1 = ma1Series.valueAt(n1 + 1);
		double m2 = ma2Series.valueAt(n2 + 1);

		double m10 = ma1Series.valueAt(n1);
		double m20 = ma2Series.valueAt(n2);

		// Example with n1 = n2 = 0: values of 10.5 and 10.4 at step 1, then 10.3 and 10.35 at step
		// 0, give true. Equality at step 1 still counts, but equality at step 0 does not.
		return m1 >= m2 && m10 < m20;

	}

	@Override
	public String getCode() {
		return "MM1cutdownMM2";
	}

	@Override
	public String getFormula() {

		return "MMAR(n1, Periode1) ➘ MMAR(n2, Periode2)";

	}

	 @
	Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n1Param = new Parameter("n1", ParamType.INT);
		n1Param.setKey("n1");
		n1Param.setMinimum(0.0);
		n1Param.setNumber(0.0);

		Parameter period1Param = new Parameter("Periode1", ParamType.INT);
		period1Param.setKey("Periode1");
		period1Param.setMinimum(1.0);
		period1Param.setNumber(10.0);

		Parameter n2Param = new Parameter("n2", ParamType.INT);
		n2Param.setKey("n2");
		n2Param.setMinimum(0.0);
		n2Param.setNumber(0.0);

		Parameter period2Param = new Parameter("Periode2", ParamType.INT);
		period2Param.setKey("Periode2");
		period2Param.setMinimum(1.0);
		period2Param.setNumber(30.0);

		// The defaults give a 10-length average crossing a 30-length one, both at offset 0.
		return new Parameter[] { n1Param, period1Param, n2Param, period2Param };
	}

}
