/*
 * Passes when the open at bar n is strictly below the low at bar q. q has a minimum and a default
 * of 1, so by default the open is compared with the low of the bar at the next higher index, while
 * n keeps minimum 0 and default 0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class OpenInfLow extends Condition {

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public String getCode() {
		return "OPENinfLOW"; //$NON-NLS-1$
	}

	@Override
	public String getFormula() {
		return "OPEN(n) < LOW(q)"; //$NON-NLS-1$
	}

	@Override
	public Parameter[] getParameters() {
		final Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		final Parameter p2 = new Parameter("q", ParamType.INT);
		p2.setKey("q");
		p2.setMinimum(1);
		p2.setNumber(1);
		return new Parameter[] { p1, p2 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");
		final int q = parametres.getInt("q");

		final Indicateur indicateur1 = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
		final Indicateur indicateur2 = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");

		final double open = indicateur1.evaluate(n, parametres);

		// The low lookup gets its own set with n = q, so its key matches its index and no caller
		// entry carries over.
		final Parametres parametres2 = new Parametres();
		parametres2.setInt("n", q);
		final double low_q = indicateur2.evaluate(q, parametres2);

		// Example: open 9.8 against low 10.0 passes; an open equal to the low fails.
		return open < low_q;
	}

}
