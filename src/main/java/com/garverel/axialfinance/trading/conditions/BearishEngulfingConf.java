/*
 * Tests a three-bar bearish pattern over bars n+2, n+1 and n, where the higher index is the older
 * bar, using close and open prices from the shared indicator factory plus a return from
 * PerformanceCalculator. evaluate reads n, builds separate parameter sets for the two older bars,
 * fetches six prices, then walks a chain of nested checks. It returns true only if every check
 * passes. The other overrides supply the code, the display formula and the single parameter n
 * (minimum 0, default 0).
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class BearishEngulfingConf extends Condition {
	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getCode() {
		return "BeaEngConf"; //$NON-NLS-1$
	}

	@Override
	public String getFormula() {
		return "Bearish Eng Conf(n)"; //$NON-NLS-1$
	}

	@Override
	public Parameter[] getParameters() {
		final Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);
		return new Parameter[] { p1 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final Indicateur clo = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		final Indicateur open = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");

		final int n = parametres.getInt("n");
		// Each older bar gets a fresh Parametres holding only the shifted n, so the key the
		// indicator reads matches the index passed as its first argument.
		final Parametres parametres_n1 = new Parametres();
		parametres_n1.setInt("n", n + 1);
		final Parametres parametres_n2 = new Parametres();
		parametres_n2.setInt("n", n + 2);

		// evaluate parameters
		final double N1clo = clo.evaluate(n + 1, parametres_n1);
		final double N1open = open.evaluate(n + 1, parametres_n1);
		final double N2open = open.evaluate(n + 2, parametres_n2);
		final double Nclo = clo.evaluate(n, parametres);
		final double Nopen = open.evaluate(n, parametres);
		final double N2clo = clo.evaluate(n + 2, parametres_n2);

		// The return computed here must exceed 0.95 before any price check is made.
		final PerformanceCalculator r1 = new PerformanceCalculator(n, 5, 0,
				ContexteEvaluation.getInstance().getTickAccess());
		final double perf = r1.computeReturn(2);

		// up performance over 2 days, day n+2 up by at least 1% of its open
		// day n+1 down, its body engulfing the body of day n+2
		// current day down, closing below day n+1 close
		if ((perf > 0.95) && (N2clo > N2open)) {
			// Example: with N2open at 100, N2clo must be at least 101, since 0.01 * 100 = 1.
			if (((N2clo - N2open) >= (0.01 * N2open))) {
				if ((N1clo < N1open)) {
					if ((N1open >= N2clo)) {
						if ((N2open >= N1clo)) {
							// Strictly larger body: bodies of 1.0 and 1.0 fail here even though
							// both range checks above pass.
							if (((N1open - N1clo) > (N2clo - N2open))) {
								if ((Nclo < Nopen)) {
									if ((Nclo < N1clo)) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		}

		return false;
	}
}
