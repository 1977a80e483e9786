/*
 * Checks whether the "CAPI" indicator value at bar n is at or below the threshold Seuil. evaluate
 * stores that value in a field that getNumber returns, so getNumber reflects the latest evaluate
 * call. getParameters supplies n and a hidden Seuil defaulting to 1.0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

public class CapitalTurnoverInf extends Condition {

	/**
	 * Last value computed by evaluate; when an ArithmeticException occurs it keeps its previous
	 * value.
	 */
	private double turnoverValue;

	public CapitalTurnoverInf() {
	}

	@Override
	public Parameter[] getParameters() {

		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0.0);
		nParam.setNumber(0.0);

		Parameter lFactorParam = new Parameter("Seuil", ParamType.DOUBLE);
		lFactorParam.setKey("Seuil");
		lFactorParam.setVisible(false);
		lFactorParam.setNumber(1.0);
		return new Parameter[] { nParam, lFactorParam };
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n = paramsList.getInt("n");
		double Seuil = paramsList.getDouble("Seuil");

		Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("CAPI");
		try {
			// The whole paramsList goes to the indicator, so it sees n and Seuil as given.
			turnoverValue = indicator.evaluate(n, paramsList);
		} catch (ArithmeticException exc) {

			// A failed computation counts as not met instead of propagating.
			return false;
		}
		// Inclusive: a value of exactly 1.0 meets the default threshold of 1.0.
		return turnoverValue <= Seuil;
	}

	@Override
	public Number getNumber() {

		return turnoverValue;

	}

	@Override
	public String getCode() {
		return "CAPIinf";
	}

	@Override
	public String getFormula() {
		// The formula shows the word Seuil, not its current value.
		return Messages.getLocalizedString("lib.capturnover") + " <= " + "Seuil";
	}

	 @
	Override
	public int getKind() {
		return 5;
	}

}
