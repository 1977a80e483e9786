/*
 * Checks whether the "STOK" indicator at bar n is at or above Seuil, keeping the value so that
 * getNumber reports the latest evaluate call. getParameters supplies n, Periode (10), PeriodeK (3)
 * and a hidden Seuil defaulting to 0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class StochKSup extends Condition {

	/**
	 * Last value computed by evaluate, read back by getNumber.
	 */
	private double stochValue;

	public StochKSup() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n = paramsList.getInt("n");
		// The value under "Seuil" must be a Double for the cast to succeed. intValue truncates it
		// toward zero, so 79.9 compares as 79 and -0.5 as 0.
		double Seuil = ((Double) paramsList.get("Seuil")).intValue();

		Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("STOK");
		// The full paramsList is passed, so the indicator reads Periode and PeriodeK from it.
		stochValue = indicator.evaluate(n, paramsList);

		// Example: with Seuil 80.0, a reading of 80 gives true and 79.99 gives false.
		return stochValue >= Seuil;
	}

	@Override
	public Number getNumber() {

		return stochValue;

	}

	@Override
	public String getCode() {
		return "STOKSup";
	}

	@Override
	public String getFormula() {
		return "STO %K(n, Periode, PeriodeK) >= Seuil";
	}

	@Override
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
		periodParam.setMinimum(1.0);
		periodParam.setNumber(10.0);

		Parameter periodKParam = new Parameter("PeriodeK", ParamType.INT);
		periodKParam.setKey("PeriodeK");
		periodKParam.setMinimum(1.0);
		periodKParam.setNumber(3.0);

		Parameter threshParam = new Parameter("Seuil", ParamType.DOUBLE);
		threshParam.setKey("Seuil");
		threshParam.setVisible(false);
		threshParam.setNumber(0.0);

		return new Parameter[] { nParam, periodParam, periodKParam, threshParam };
	}
}
