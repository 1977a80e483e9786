/*
 * Evaluates the PRL indicator at offset n with the full parameter set. It passes when the result
 * is at most a hidden threshold, and keeps the value for getNumber.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class FrBelowThreshold extends Condition {
	private double prlValue;

	@Override
	public boolean evaluate(Parametres p) {
		final double th;
		final Indicateur ind;
		final int i;
		i = p.getInt("n");
		// The raw value is cast, so a Seuil stored as anything but a Double throws
		// ClassCastException, and a missing one throws NullPointerException on unboxing.
		th = (Double) p.get("Seuil");
		ind = ContexteBourse.getIndicateurFactory().getIndicateur("PRL");
		// Origin and Code are not read here; they reach PRL inside p.
		prlValue = ind.evaluate(i, p);
		// The check is inclusive, so with the default threshold 0 a PRL of exactly 0 passes.
		return prlValue <= th;
	}

	@Override
	public Number getNumber() {
		return Double.valueOf(prlValue);
	}

	@Override
	public String getCode() {
		return "FRInf";
	}

	@Override
	public String getFormula() {
		return "FR % (n, Origin, Code) <= Seuil";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n, Origin, Code, Seuil;

		n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		Origin = new Parameter("Origin", ParamType.INT);
		Origin.setKey("Origin");
		Origin.setMinimum(Double.valueOf(1));
		Origin.setNumber(Double.valueOf(62));
		Code = new Parameter("Code", ParamType.STOCK);
		Code.setKey("Code");
		// Code is a stock parameter and is set as text rather than as a number.
		Code.setValue("15328"); //$NON-NLS-1$
		Seuil = new Parameter("Seuil", ParamType.DOUBLE);
		Seuil.setKey("Seuil");
		Seuil.setVisible(false);
		Seuil.setNumber(Double.valueOf(0));

		return new Parameter[] { n, Origin, Code, Seuil };
	}
}
