/*
 * Computes, for the tick n positions back from the end, the close minus the regression end value
 * of the chosen price over Periode ticks. evaluate first checks that the reference tick exists. It
 * then builds lazy series over tickFromEnd and reads their difference at n. Any failure inside the
 * series becomes an ArithmeticException through undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.RegressionEndValue;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

/**
 * Difference between the close and the regression end value of the price over the period.
 */
public class CloseResidual extends BaseIndicator {
	
	public String getCode() {
		return "ORL";
	}

	public int getType() {
		return 6;
	}

	/**
	 * Declares the offset n (default 0, minimum 0), the regression period (default 10, minimum 1)
	 * and the price field (default close); evaluate reads them back by these same keys.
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

	/**
	 * Returns the close minus the regression end value at offset "n".
	 */
	public double evaluate(int noBougie, Parametres params) {
		int n = params.getInt("n");
		int period = params.getInt("Periode");
		int price = params.getInt("Prix");
		Tick refTick = tickAccess().tickFromEnd(n);
		if (refTick == null)
			return undefined(noBougie);

		// Rebuilt on each call from the current tick access, so no regression state is kept
		// between evaluations.
		Series movingAverage = new RegressionEndValue(new TickPriceSeries(tickAccess()::tickFromEnd, price), period).setForward();
		// The first term is the tick's close whatever price field was chosen; with Prix set to
		// close, a result of 0 means the close lies exactly on the regression end value.
		Series diff = i -> tickAccess().tickFromEnd(i).getClose() - movingAverage.valueAt(i);
		try {
			return diff.valueAt(n);
		} catch (Exception e) {
			return undefinedWithCause(noBougie, e);
		}
	}

	/**
	 * Retourne et/ou calcule le format d'affichage du graphe
	 *
	 * @return GraphIndicatorFormat
	 */
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}
}
