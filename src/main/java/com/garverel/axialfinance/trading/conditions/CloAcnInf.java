/*
 * Passes when the close at bar n divided by the ACNA value at the same bar is at or below the
 * hidden Seuil parameter, default 1. evaluate stores the ratio in a field that getNumber returns.
 * A zero ACNA returns false before the ratio is written, so getNumber then still reports the
 * previous ratio.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class CloAcnInf extends Condition {

	/**
	 * Last ratio computed by evaluate; it stays 0 until a non-zero ACNA has been seen.
	 */
	private double ratio;

	@Override
	public Parameter[] getParameters() {
		final Parameter pm = new Parameter("n", ParamType.INT);
		pm.setKey("n");
		pm.setMinimum(0);
		pm.setNumber(0);

		final Parameter p1 = new Parameter("Seuil", ParamType.DOUBLE);
		p1.setKey("Seuil");
		p1.setVisible(false);
		p1.setNumber(1D);

		return new Parameter[] { pm, p1 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");
		final double threshold = parametres.getDouble("Seuil");

		Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur("ACNA");
		final Indicateur indicateur2 = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");

		try {
			final double acna = indicateur.evaluate(n, parametres);

			// Double division does not throw, so this guard is what keeps a zero ACNA out: a
			// negative close over 0 would give negative infinity and pass the threshold.
			if (acna == 0) {
				return false;
			}
			final double clo = indicateur2.evaluate(n, parametres);

			// Example: close 12 over ACNA 15 gives 0.8, which passes the default threshold of 1.
			ratio = clo / acna;

			return ratio <= threshold;
		}
		catch (final java.lang.ArithmeticException e) {
			return false;
		}
	}

	@Override
	public int getKind() {
		return 5;
	}

	@Override
	public String getCode() {
		return "CLOACNinf";
	}

	@Override
	public String getFormula() {
		return "CLO(n)/ACN <= Seuil";
	}

	@Override
	public Number getNumber() {
		return ratio;
	}
}
