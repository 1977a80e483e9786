/*
 * Checks whether DTNT is at most a given percentage of CPPR at offset n, and keeps that ratio for
 * getNumber. The threshold is hidden and defaults to 50.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class DtntCprBelow extends Condition {
	/**
	 * Holds the ratio from the last evaluation that got past the zero check and both indicators;
	 * earlier exits leave the previous value in place.
	 */
	private double dtntCprRatio;

	@Override
	public Parameter[] getParameters() {
		Parameter n, seuil;

		n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		seuil = new Parameter("Seuil(%)", ParamType.DOUBLE);
		seuil.setKey("Seuil(%)");
		seuil.setVisible(false);
		seuil.setNumber(Double.valueOf(50));

		return new Parameter[] { n, seuil };
	}

	@Override
	public boolean evaluate(Parametres p) {
		final int n;
		final double seuil, dtntvalue, cppr;
		final Indicateur dtnt, cPPRmin;

		n = p.getInt("n");
		seuil = p.getDouble("Seuil(%)");
		dtnt = ContexteBourse.getIndicateurFactory().getIndicateur("DTNT");
		cPPRmin = ContexteBourse.getIndicateurFactory().getIndicateur("CPPR");
		try {
			cppr = cPPRmin.evaluate(n, p);
			// A zero CPPR returns false before DTNT is read, because double division would give an
			// infinite or NaN ratio instead of throwing.
			if (cppr == 0)
				return false;
			dtntvalue = dtnt.evaluate(n, p);
			// Example: DTNT 30 and CPPR 80 give 37.5, which is within the default 50.
			dtntCprRatio = 100.0 * (dtntvalue / cppr);

			return dtntCprRatio <= seuil;
		} catch (ArithmeticException e) {
			return false;
		}
	}

	@Override
	public Number getNumber() {
		return Double.valueOf(dtntCprRatio);
	}

	@Override
	public String getCode() {
		return "DTNTCPROinf";
	}

	@Override
	public String getFormula() {
		return "DTNT/CPPR <= Seuil(%)";
	}

	@Override
	public int getKind() {
		return 5;
	}
}
