/*
 * Computes the Trend indicator at offset n from a reduced parameter set, and passes when the
 * result strictly exceeds the SeuilPc threshold. The value is stored for getNumber. Only n,
 * Periode and Prix reach the indicator; the threshold is read from the original parameters after
 * evaluation.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class TrendAbove extends Condition {
	private double trendValue;

	@Override
	public boolean evaluate(Parametres p) {
		final int i;
		final double th;
		final Indicateur kw;
		final Parametres p2;

		i = p.getInt("n");
		// A fresh set is built so that entries of p other than these three, SeuilPc included, are
		// not seen by Trend.
		p2 = new Parametres();
		p2.setInt("n", p.getInt("n"));
		p2.setInt("Periode", p.getInt("Periode"));
		p2.setInt("Prix", p.getInt("Prix"));
		kw = ContexteBourse.getIndicateurFactory().getIndicateur("Trend"); //$NON-NLS-1$
		trendValue = kw.evaluate(i, p2);
		th = p.getDouble("SeuilPc");

		// The comparison is strict; with the default 0, a trend of 0.01 passes and a trend of 0
		// fails.
		return trendValue > th;
	}

	@Override
	public Number getNumber() {
		return Double.valueOf(trendValue);
	}

	@Override
	public String getCode() {
		return "TendanceSup";
	}

	@Override
	public String getFormula() {
		return "Trend(n, Periode) > Seuil(%)";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n, Period, Type, Threshold;

		n = new Parameter("n", ParamType.INT);
		n.setKey("n"); //$NON-NLS-1$
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		Period = new Parameter("Periode", ParamType.INT);
		Period.setKey("Periode"); //$NON-NLS-1$
		Period.setMinimum(Double.valueOf(1));
		Period.setNumber(Double.valueOf(10));
		Type = new Parameter("Type", ParamType.PRIX);
		// The Type parameter is stored under the key Prix, which is the key evaluate reads, so
		// renaming the key would break that lookup.
		Type.setKey("Prix"); //$NON-NLS-1$
		Type.setValue(PriceField.CLOSE);
		Threshold = new Parameter("SeuilPc", ParamType.DOUBLE);
		Threshold.setKey("SeuilPc"); //$NON-NLS-1$
		Threshold.setVisible(false);
		// The threshold is hidden and defaults to 0.
		Threshold.setNumber(Double.valueOf(0));

		return new Parameter[] { n, Period, Type, Threshold };
	}
}
