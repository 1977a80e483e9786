/*
 * Tests a two-bar pattern from the close and open of bars n + 1 and n, together with a
 * PerformanceCalculator result. getParameters exposes the single index n that evaluate reads.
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

public class BullishKicker extends Condition {

	public BullishKicker() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		Indicateur closeIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");

		Indicateur openIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");

		int n = paramsList.getInt("n");

		// The bar n + 1 lookups get their own Parametres, with n + 1 under "n".
		Parametres p1Params = new Parametres();
		p1Params.setInt("n", n + 1);

		double ch1 = closeIndicator.evaluate(n + 1, p1Params);
		double oh1 = openIndicator.evaluate(n + 1, p1Params);

		double ch = closeIndicator.evaluate(n, paramsList);
		double oh = openIndicator.evaluate(n, paramsList);

		PerformanceCalculator calculOpen = new PerformanceCalculator(n, 5, 0,
				ContexteEvaluation.getInstance().getTickAccess());

		// Bar n + 1 must close below its open by at least 1% of oh1, bar n must close above its
		// open by at least 1% of oh, and the two opens must lie within 0.2% of oh. Example: oh1
		// 100, ch1 98, oh 100.1, ch 102 passes 2 >= 1, 1.9 >= 1.001 and 0.1 <= 0.2002.
		if (calculOpen.computeReturn(1) < -0.95 &&

				ch1 < oh1 && oh1 - ch1 >= 0.01 * oh1 &&

				ch > oh && ch - oh >= 0.01 * oh &&

				Math.abs(oh - oh1) <= 0.002 * oh) {

			return true;
		} else {
			return false;
		}

	}

	@Override
	public String getCode() {
		return "BulKicker";
	}

	@Override
	public String getFormula() {

		return "Bullish Kicker(n)";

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
