/*
 * Compares the close at bar n with the open at a separately chosen bar q and passes only when the
 * close is strictly higher. Both offsets have minimum 0 and default 0, so by default a bar's own
 * close is compared with its own open.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class CloSupOpen extends Condition {

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public String getCode() {
		return "CLOsupOPEN";
	}

	@Override
	public String getFormula() {
		return "CLO(n) > OPEN(q)";
	}

	@Override
	public Parameter[] getParameters() {
		final Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		final Parameter p2 = new Parameter("q", ParamType.INT);
		p2.setKey("q");
		p2.setMinimum(0);
		p2.setNumber(0);

		return new Parameter[] { p1, p2 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");
		final int q = parametres.getInt("q");

		final Indicateur indicateur1 = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		final Indicateur indicateur2 = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");

		final double clo = indicateur1.evaluate(n, parametres);

		// The open lookup gets a fresh set holding only n = q, so its key matches the index
		// argument and no other caller entry reaches it.
		final Parametres parametres2 = new Parametres();
		parametres2.setInt("n", q);
		final double open_q = indicateur2.evaluate(q, parametres2);

		// Example: close 20.5 against open 20.5 returns false because the test is strict.
		return clo > open_q;
	}
}
