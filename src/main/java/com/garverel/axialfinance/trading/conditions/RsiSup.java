/*
 * Holds when the "RSI" indicator at bar n is strictly above its value at bar p, with both readings
 * computed using the same Periode. getParameters supplies n at 0, p at 1 and Periode at 14, with a
 * minimum of 1.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.signal.Condition;

public class RsiSup extends Condition {

	
	public RsiSup() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n = paramsList.getInt("n");
		int p = paramsList.getInt("p");

		// Each reading gets its own Parametres with only its index under "n" and the shared
		// Periode, so other entries of paramsList never reach the indicator.
		Parametres nParams = new Parametres();
		nParams.setInt("n", n);
		nParams.setInt("Periode", paramsList.getInt("Periode"));

		Parametres pParams = new Parametres();
		pParams.setInt("n", p);
		pParams.setInt("Periode", paramsList.getInt("Periode"));

		double nRsi = ContexteBourse.getIndicateurFactory().getIndicateur("RSI").evaluate(n, nParams);
		double pRsi = ContexteBourse.getIndicateurFactory().getIndicateur("RSI").evaluate(p, pParams);

		// Example: 55.2 at n against 54.8 at p gives true; equal readings give false.
		return nRsi > pRsi;

	}

	@Override
	public String getCode() {
		return "RSIsupRSISignal";
	}

	@Override
	public String getFormula() {
		return "RSI(n, Periode) > RSI(p, Periode)";
	}

	 @Override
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

		Parameter pParam = new Parameter("p", ParamType.INT);
		pParam.setKey("p");
		pParam.setMinimum(0.0);
		pParam.setNumber(1.0);

		Parameter periodParam = new Parameter("Periode", ParamType.INT);
		periodParam.setKey("Periode");
		periodParam.setMinimum(1.0);
		periodParam.setNumber(14.0);

		return new Parameter[] { nParam, pParam, periodParam };
	}
}
