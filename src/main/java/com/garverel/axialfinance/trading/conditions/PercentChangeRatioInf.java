/*
 * Checks whether the "PCRW" indicator at bar n is at or below Seuil, storing the value so that
 * getNumber reports the latest evaluate call. getParameters supplies n, Periode (default 10,
 * minimum 1) and a hidden Seuil defaulting to -50.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class PercentChangeRatioInf extends Condition {

	/**
	 * Last value computed by evaluate, read back by getNumber.
	 */
	private double percentChangeValue;

	public PercentChangeRatioInf() {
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

		Parameter thresholdParam = new Parameter("Seuil", ParamType.DOUBLE);
		thresholdParam.setKey("Seuil");
		thresholdParam.setNumber(-50.0);
		thresholdParam.setVisible(false);

		return new Parameter[] { nParam, periodParam, thresholdParam };
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n = paramsList.getInt("n");
		double Seuil = paramsList.getDouble("Seuil");

		Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("PCRW");
		// The whole paramsList goes to the indicator, which is how Periode reaches it. No
		// exception is caught here, so an indicator failure propagates to the caller.
		percentChangeValue = indicator.evaluate(n, paramsList);
		// Example: -60 and -50 both give true against -50, while -49.9 gives false.
		return percentChangeValue <= Seuil;

	}

	@Override
	public Number getNumber() {
		return percentChangeValue;
	}

	@Override
	public String getCode() {
		return "PCRWInf";
	}

	@Override
	public String getFormula() {
		return "PCRW(n, Periode) <= Seuil";
	}

	 @
	Override
	public int getKind() {
		return 0;
	}

}
