/*
 * Detects MOM falling through a threshold between offset n+1 and offset n by reading the indicator
 * twice. It keeps no state; both readings are made fresh on each call.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class MomCutDownThreshold extends Condition {

	@Override
	public boolean evaluate(Parametres p) {
		final int i;
		final double threshold, today, yesterday;
		final Parametres p2;
		final Indicateur ind;

		i = p.getInt("n");
		threshold = p.getDouble("Seuil");
		// The second parameter set, for offset n+1, carries only n, Periode and Seuil, so other
		// entries of p do not reach that reading.
		p2 = new Parametres();
		p2.setInt("n", i + 1);
		p2.setInt("Periode", p.getInt("Periode"));
		p2.setDouble("Seuil", p.getDouble("Seuil"));
		ind = ContexteBourse.getIndicateurFactory().getIndicateur("MOM");

		today = ind.evaluate(i, p);
		// Reads the same indicator one offset further, held as yesterday.
		yesterday = ind.evaluate(i + 1, p2);

		// The value at n+1 must be at or above the threshold and the value at n strictly below it;
		// e.g. threshold 0, yesterday 1.2 and today -0.5 pass, while yesterday -0.1 fails.
		return yesterday - threshold >= 0 && today < threshold;
	}

	@Override
	public String getCode() {
		return "MOMcutdownSeuil";
	}

	@Override
	public String getFormula() {
		return "MOM(n, Periode) \u2798 Seuil";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n, Period, Threshold;

		n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		Period = new Parameter("Periode", ParamType.INT);
		Period.setKey("Periode");
		Period.setMinimum(Double.valueOf(1));
		Period.setNumber(Double.valueOf(14));
		Threshold = new Parameter("Seuil", ParamType.DOUBLE);
		Threshold.setKey("Seuil");
		Threshold.setVisible(false);
		Threshold.setNumber(Double.valueOf(0));

		return new Parameter[] { n, Period, Threshold };
	}
}
