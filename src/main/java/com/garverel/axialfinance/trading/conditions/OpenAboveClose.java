/*
 * Holds when the "OPEN" value at bar n is at or above the "CLO" value at bar q. getParameters
 * supplies n starting at 0 and q starting at 1.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class OpenAboveClose extends Condition {

	public OpenAboveClose() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n = paramsList.getInt("n");
		int q = paramsList.getInt("q");

		Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
		double nOpen = indicator.evaluate(n, paramsList);

		indicator = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		// A fresh Parametres carries only q under "n" for the close lookup, leaving the rest of
		// paramsList out of it.
		Parametres qParams = new Parametres();
		qParams.setInt("n", q);
		double qClose = indicator.evaluate(q, qParams);

		// Inclusive: an open of 20.0 against a close of 20.0 gives true.
		return nOpen >= qClose;

	}

	@Override
	public String getCode() {
		return "OPENsupCLO";
	}

	@Override
	public String getFormula() {
		return "OPEN(n) >= CLO(q)";
	}

	 @
	Override
	public int getKind() {
		return 0;
	}

	 @
	Override
	public Parameter[] getParameters() {
		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0.0);
		nParam.setNumber(0.0);

		Parameter qParam = new Parameter("q", ParamType.INT);
		qParam.setKey("q");
		// q has a minimum and default of 1, so with default values the close comes from a
		// different bar than the open.
		qParam.setMinimum(1.0);
		qParam.setNumber(1.0);

		return new Parameter[] { nParam, qParam };
	}

}
