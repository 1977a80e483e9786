package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Bullish two-bar pattern: day n+1 is a long down bar and day n opens below its low, then closes
 * inside its body above the middle.
 */
public class PiercingLine extends Condition {
	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getCode() {
		return "Piercing"; //$NON-NLS-1$
	}

	@Override
	public String getFormula() {
		return "Piercing Line(n)"; //$NON-NLS-1$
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
		final Indicateur high = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
		final Indicateur low = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");

		final int n = parametres.getInt("n");
		// n is the newer day, n+1 is the previous day
		final Parametres parametres_n1 = new Parametres();
		// The other bar is read with parameters holding only n+1, so no other key reaches those
		// evaluations.
		parametres_n1.setInt("n", n + 1);

		// evaluate parameters
		final double Nclo = clo.evaluate(n, parametres);
		final double Nopen = open.evaluate(n, parametres);

		final double N1clo = clo.evaluate(n + 1, parametres_n1);
		final double N1open = open.evaluate(n + 1, parametres_n1);
		final double N1high = high.evaluate(n + 1, parametres_n1);
		final double N1low = low.evaluate(n + 1, parametres_n1);

		// prior trend
		final PerformanceCalculator r1 = new PerformanceCalculator(n, 6, 0,
				ContexteEvaluation.getInstance().getTickAccess());
		final double perf = r1.computeReturn(1);

		// previous day down by at least 1.5% of its open, with a large body
		// current day up, opening below previous day low
		// close below previous open and above midpoint of previous day body
		if ((perf < -0.95) && (N1open - N1clo >= 0.015 * N1open) && (N1open - N1clo >= 0.6 * (N1high - N1low))
				&& (Nclo > Nopen) && (Nopen < N1low)) {
			// With previous open 100 and close 97 the midpoint is 98.5, so the current close must
			// lie between 98.5 and 100.
			if ((Nclo < N1open) && (Nclo > 0.5 * (N1clo + N1open))) {
				return true;
			}
		}

		return false;
	}
}
