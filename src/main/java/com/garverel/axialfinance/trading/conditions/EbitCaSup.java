/*
 * Passes when EBIT divided by CHAF at bar n, as a percentage, reaches the hidden Seuil(%)
 * threshold, default 20. The percentage is kept in a field for getNumber, so it is meaningful only
 * after evaluate has run. A zero CHAF returns false without updating the field.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class EbitCaSup extends Condition {

	/**
	 * Percentage from the last evaluate call that got past the zero check.
	 */
	private double ratio;

	@Override
	public Parameter[] getParameters() {
		final Parameter pm = new Parameter("n", ParamType.INT);
		pm.setKey("n");
		pm.setMinimum(0);
		pm.setNumber(0);

		final Parameter p1 = new Parameter("Seuil(%)", ParamType.DOUBLE);
		p1.setKey("Seuil(%)");
		p1.setVisible(false);
		p1.setNumber(20D);

		return new Parameter[] { pm, p1 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");
		final double threshold = parametres.getDouble("Seuil(%)");

		final Indicateur ebit = ContexteBourse.getIndicateurFactory().getIndicateur("EBIT");
		final Indicateur chaf = ContexteBourse.getIndicateurFactory().getIndicateur("CHAF");

		try {
			// Both values are read before the zero check, so EBIT is evaluated even when CHAF
			// turns out to be zero.
			final double ebitValue = ebit.evaluate(n, parametres);
			final double chafValue = chaf.evaluate(n, parametres);
			// floating-point division by zero does not throw
			if (chafValue == 0) {
				return false;
			}
			// Example: EBIT 30 over CHAF 120 gives 25, which passes the default 20; EBIT 18 gives
			// 15 and fails.
			ratio = (ebitValue / chafValue) * 100d;
			return ratio >= threshold;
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
		return "EBITCAsup";
	}

	@Override
	public String getFormula() {
		return "ResOper/CA >= Seuil(%)";
	}

	@Override
	public Number getNumber() {
		return ratio;
	}
}
