/*
 * Passes when RNET divided by CPPR at bar n, as a percentage, reaches the hidden Seuil(%)
 * threshold, default 20. The percentage is stored for getNumber. A zero CPPR returns false before
 * RNET is read and before the stored value changes.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class RnetCpprSup extends Condition {

	private double ratio;

	@Override
	public Parameter[] getParameters() {
		final Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		final Parameter p2 = new Parameter("Seuil(%)", ParamType.DOUBLE);
		p2.setKey("Seuil(%)");
		p2.setVisible(false);
		p2.setNumber(20D);

		return new Parameter[] { p1, p2 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");
		final double threshold = parametres.getDouble("Seuil(%)");

		final Indicateur rnet = ContexteBourse.getIndicateurFactory().getIndicateur("RNET");
		final Indicateur cppr = ContexteBourse.getIndicateurFactory().getIndicateur("CPPR");

		try {
			// CPPR is read first so that a zero divisor skips the RNET lookup entirely.
			final double cpprValue = cppr.evaluate(n, parametres);

			if (cpprValue == 0) {
				return false;
			}

			final double rnetValue = rnet.evaluate(n, parametres);

			// Example: RNET 5 over CPPR 40 gives 12.5, which fails the default 20; RNET 10 gives
			// 25 and passes.
			ratio = (rnetValue / cpprValue) * 100d;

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
		return "RNETCPROsup";
	}

	@Override
	public String getFormula() {
		return "Res.Net/CPPR >= Seuil(%)";
	}

	@Override
	public Number getNumber() {
		return ratio;
	}

}
