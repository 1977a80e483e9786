/*
 * Tests a two-bar candle pattern ending at bar n. evaluate reads the close, open, high and low of
 * bar n + 1 and the close and open of bar n from factory indicators, then combines them with a
 * PerformanceCalculator result into one boolean. getParameters exposes the single index n that
 * evaluate reads.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.signal.Condition;

public class BullishHarami extends Condition {

	
	public BullishHarami() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		Indicateur closeIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");

		Indicateur openIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");

		Indicateur highIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");

		Indicateur lowIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");

		int n = paramsList.getInt("n");

		// A separate Parametres holds n + 1 under the key "n", so each bar n + 1 lookup gets that
		// index in both of its arguments.
		Parametres p1Params = new Parametres();
		p1Params.setInt("n", n + 1);

		double ch1 = closeIndicator.evaluate(n + 1, p1Params);
		double oh1 = openIndicator.evaluate(n + 1, p1Params);
		double hh1 = highIndicator.evaluate(n + 1, p1Params);
		double lh1 = lowIndicator.evaluate(n + 1, p1Params);

		double ch = closeIndicator.evaluate(n, paramsList);
		double oh = openIndicator.evaluate(n, paramsList);

		PerformanceCalculator calculOpen = new PerformanceCalculator(n, 5, 0,
				ContexteEvaluation.getInstance().getTickAccess());

		// Every test must hold: computeReturn(1) below -0.95; bar n + 1 closes below its open,
		// with a body of at least 66% of its high-low range; and bar n closes above its open, with
		// a strictly shorter body inside bar n + 1's body. Example: oh1 100, ch1 94, hh1 101, lh1
		// 93 gives 6 >= 5.28, and oh 95, ch 98 then passes 98 <= 100, 95 >= 94 and 3 < 6.
		if (calculOpen.computeReturn(1) < -0.95 && ch1 < oh1 && oh1 - ch1 >= 0.66 * (hh1 - lh1) && ch > oh
				&& ch <= oh1 && oh >= ch1 && (ch - oh) < (oh1 - ch1)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public String getCode() {
		return "BulHarami";
	}

	@Override
	public String getFormula() {

		return "Bullish Harami(n)";

	}

	 @
	Override
	public int getKind() {
		return 1;
	}

	 @
	Override
	public Parameter[] getParameters() {
		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0.0);
		nParam.setNumber(0.0);

		return new Parameter[] { nParam };
	}

}
