/*
 * Tests a two-bar bearish reversal, where bar n+1 is the previous bar: the previous bar must rise
 * at least 1% of its open, and the current bar must fall at least 1% with an open close to the
 * previous open. evaluate reads both bars' open and close, computes a one-step return, and returns
 * true only when every nested check holds. The only parameter is n (minimum 0, default 0).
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

public class BearishKicker extends Condition {
	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getCode() {
		return "BeaKicker"; //$NON-NLS-1$
	}

	@Override
	public String getFormula() {
		return "Bearish Kicker(n)"; //$NON-NLS-1$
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
		// The previous bar is read with its own parameter set whose n matches the index passed to
		// the indicator.
		final Parametres parametres_n1 = new Parametres();
		parametres_n1.setInt("n", n + 1);

		// evaluate parameters
		final double N1clo = clo.evaluate(n + 1, parametres_n1);
		final double N1open = open.evaluate(n + 1, parametres_n1);
		final double Nclo = clo.evaluate(n, parametres);
		final double Nopen = open.evaluate(n, parametres);

		final PerformanceCalculator r1 = new PerformanceCalculator(n, 5, 0,
				ContexteEvaluation.getInstance().getTickAccess());

		// This one-step return must exceed 0.95 before the candle checks run.
		final double perf = r1.computeReturn(1);

		// previous day up performance (1 day)
		// previous day up by at least 1% of its open
		// current day down, closing at least 1% below its open
		// current open within 0.2% of previous open
		if ((perf > 0.95) && (N1clo > N1open)) {
			if (((N1clo - N1open) >= (0.01 * N1open))) {
				if ((Nclo < Nopen)) {
					// Example: Nopen 50 needs Nclo at or below 49.5.
					if ((Nopen - Nclo) >= (0.01 * Nopen)) {
						// Example: Nopen 50 allows a gap of up to 0.1, so a previous open of 50.08
						// passes and one of 50.2 fails.
						if ((Math.abs(Nopen - N1open) <= 0.002 * Nopen)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}
}
