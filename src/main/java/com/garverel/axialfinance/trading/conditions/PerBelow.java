/*
 * Passes when the PER indicator at offset n is at most a hidden threshold, default 10, and keeps
 * the indicator value for getNumber.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class PerBelow extends Condition {
	/**
	 * Left at its previous value when PER throws, so after a false result getNumber can report an
	 * earlier value.
	 */
	private double perValue;

	@Override
	public Parameter[] getParameters() {
		Parameter n, Th;

		n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		Th = new Parameter("Seuil", ParamType.DOUBLE);
		Th.setKey("Seuil");
		Th.setVisible(false);
		Th.setNumber(Double.valueOf(10));

		return new Parameter[] { n, Th };
	}

	@Override
	public boolean evaluate(Parametres p) {
		final int n;
		final double seuil;
		final Indicateur per;

		n = p.getInt("n");
		seuil = p.getDouble("Seuil");
		per = ContexteBourse.getIndicateurFactory().getIndicateur("PER");
		// An ArithmeticException from PER becomes false rather than propagating.
		try {
			perValue = per.evaluate(n, p);
			// The check is inclusive, so a PER of exactly 10 passes with the default threshold.
			return perValue <= seuil;
		} catch (ArithmeticException e) {
			return false;
		}
	}

	@Override
	public Number getNumber() {
		return Double.valueOf(perValue);
	}

	@Override
	public String getCode() {
		return "PERinf";
	}

	@Override
	public String getFormula() {
		return "PER <= Seuil";
	}

	@Override
	public int getKind() {
		return 5;
	}
}
