/*
 * Passes when the close at bar n is at or below the BBB indicator at the same bar. evaluate hands
 * the caller's whole Parametres to both indicators, so BBB sees Periode, StDev and the price entry
 * from the same set that holds n. getParameters declares n (minimum 0), Periode (minimum 1,
 * default 14), a hidden StDev (default 2) and a price type defaulting to close.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class CloInfBbb extends Condition {

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public String getCode() {
		return "CLOinfBBB";
	}

	@Override
	public String getFormula() {
		return "CLO(n) <= BBB(n, Periode, StDev, Type)";
	}

	@Override
	public Parameter[] getParameters() {
		final Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		final Parameter p2 = new Parameter("Periode", ParamType.INT);
		p2.setKey("Periode");
		p2.setMinimum(1);
		p2.setNumber(14);

		final Parameter p3 = new Parameter("StDev", ParamType.DOUBLE);
		p3.setKey("StDev");
		p3.setMinimum(0);
		p3.setVisible(false);
		p3.setNumber(2);

		final Parameter p4 = new Parameter("Type", ParamType.PRIX);
		// The price choice is stored under the key Prix, not under its label Type.
		p4.setKey("Prix");
		p4.setValue(PriceField.CLOSE);

		return new Parameter[] { p1, p2, p3, p4 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");

		final Indicateur clo = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		final Indicateur bbb = ContexteBourse.getIndicateurFactory().getIndicateur("BBB");
		final double cloN = clo.evaluate(n, parametres);
		final double bbbN = bbb.evaluate(n, parametres);
		// Equality counts as a pass: a close of 10.0 against a BBB value of 10.0 returns true.
		return cloN <= bbbN;
	}
}
