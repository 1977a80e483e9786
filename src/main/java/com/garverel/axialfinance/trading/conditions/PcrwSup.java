/*
 * Reads the PCRW indicator at bar n with the caller's parameters, which include Periode (minimum
 * 1, default 10). It passes when the value is at or above the hidden Seuil, default -50. The value
 * is kept in the pcrw field so that getNumber can report it after evaluate.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class PcrwSup extends Condition {

	private double pcrw;

	@Override
	public Parameter[] getParameters() {
		final Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		final Parameter p2 = new Parameter("Periode", ParamType.INT);
		p2.setKey("Periode");
		p2.setMinimum(1);
		p2.setNumber(10);

		final Parameter p3 = new Parameter("Seuil", ParamType.DOUBLE);
		p3.setKey("Seuil");
		p3.setVisible(false);
		p3.setNumber(-50D);

		return new Parameter[] { p1, p2, p3 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");
		final double threshold = parametres.getDouble("Seuil");

		final Indicateur pcrw = ContexteBourse.getIndicateurFactory().getIndicateur("PCRW");

		// The local indicator variable shares the field's name, so "this." is needed here to write
		// the field rather than the local.
		this.pcrw = pcrw.evaluate(n, parametres);

		// Example: -42 passes the default of -50, while -60 fails.
		return this.pcrw >= threshold;

	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public String getCode() {
		return "PCRWSup";
	}

	@Override
	public String getFormula() {
		return "PCRW(n, Periode) >= Seuil";
	}

	@Override
	public Number getNumber() {
		return pcrw;
	}
}
