/*
 * Tests whether the BPAA indicator, taken as a percentage of the close at offset n, reaches a
 * threshold. The percentage is kept so getNumber can report it after evaluate. The threshold
 * parameter is hidden and defaults to 4.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class BpaCloseAbove extends Condition {
	/**
	 * Holds the last ratio computed by evaluate; it is left unchanged when evaluation throws, so
	 * getNumber may then report an earlier value.
	 */
	private double bpaClosePct;

	@Override
	public Parameter[] getParameters() {
		Parameter n, thpct;

		n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		thpct = new Parameter("Seuil(%)", ParamType.DOUBLE);
		thpct.setKey("Seuil(%)");
		thpct.setVisible(false);
		thpct.setNumber(Double.valueOf(4));

		return new Parameter[] { n, thpct };
	}

	@Override
	public boolean evaluate(Parametres p) {
		final int n;
		final double pct, value;
		final Indicateur bpa, close;

		n = p.getInt("n");
		pct = p.getDouble("Seuil(%)");
		bpa = ContexteBourse.getIndicateurFactory().getIndicateur("BPAA");
		close = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		// An ArithmeticException from either indicator turns into false; the division itself is on
		// doubles, so a zero close gives an infinite or NaN ratio rather than an exception.
		try {
			value = bpa.evaluate(n, p);
			// Example: BPAA 5 and close 100 give 5.0, which passes the default threshold of 4.
			bpaClosePct = 100.0 * (value / close.evaluate(n, p));
			return bpaClosePct >= pct;
		} catch (ArithmeticException e) {
			return false;
		}
	}

	@Override
	public Number getNumber() {
		return Double.valueOf(bpaClosePct);
	}

	@Override
	public String getCode() {
		return "BPACLOsup";
	}

	@Override
	public String getFormula() {
		return "BPAA/CLO(n) >= Seuil(%)";
	}

	@Override
	public int getKind() {
		return 5;
	}
}
