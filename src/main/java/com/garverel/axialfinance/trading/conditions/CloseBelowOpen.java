/*
 * Compares the "CLO" value at bar n with the "OPEN" value at bar q, and holds when the first is
 * strictly lower. getParameters supplies n and q, both defaulting to 0 with a minimum of 0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class CloseBelowOpen extends Condition {

	
	public CloseBelowOpen() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n = paramsList.getInt("n");
		int q = paramsList.getInt("q");

		Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		double nClose = indicator.evaluate(n, paramsList);

		indicator = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
		// The open is read with a fresh Parametres that holds only q under "n", so no other entry
		// of paramsList reaches the OPEN indicator.
		Parametres qParams = new Parametres();
		qParams.setInt("n", q);
		double qOpen = indicator.evaluate(q, qParams);

		// Strict: a close of 10.2 against an open of 10.5 gives true, while 10.5 against 10.5
		// gives false.
		return nClose < qOpen;

	}

	@Override
	public String getCode() {
		return "CLOinfOPEN";
	}

	@Override
	public String getFormula() {
		return "CLO(n) < OPEN(q)";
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

		Parameter qParam = new Parameter("q", ParamType.INT);
		qParam.setKey("q");
		qParam.setMinimum(0.0);
		qParam.setNumber(0.0);

		return new Parameter[] { nParam, qParam };
	}

}
