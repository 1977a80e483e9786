/*
 * Reports whether the MACDH indicator, read at bar offset n, is zero or below. The caller's
 * parameters go straight to the indicator, so the short, long and trigger periods declared in
 * getParameters are available to it.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Cette condition est vraie si l'histogramme du MACD (n, période courte, période
 * longue, période du trigger) est négatif ou nul.
 */
public class MacdNegativeCondition extends Condition {

	@Override
	public boolean evaluate(Parametres params) {
		// Only n is read here. PeriodeCt, PeriodeLt and PeriodeTr reach the indicator through the
		// unchanged params.
		int n = params.getInt("n");
		Indicateur MACDH = ContexteBourse.getIndicateurFactory().getIndicateur("MACDH");
		double macdNegative = MACDH.evaluate(n, params);
		// The bound is inclusive, so a histogram of exactly 0 counts as true.
		return macdNegative <= 0;
	}

	@Override
	public String getCode() {
		return "MACDNeg";
	}

	@Override
	public String getFormula() {
		return "Osc MACD(n, PeriodeCt, PeriodeLt) <= Trigger(PeriodeTr)";
	}

	@Override
	public int getKind() {
		return 0;
	}
	@Override
	public Parameter[] getParameters() {
		Parameter n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
		n.setNumber((double) 0);
		Parameter periodeCt = new Parameter("PeriodeCt", ParamType.INT);
		periodeCt.setKey("PeriodeCt");
		periodeCt.setMinimum(1);
		periodeCt.setNumber((double) 12);
		Parameter periodeLt = new Parameter("PeriodeLt", ParamType.INT);
		periodeLt.setKey("PeriodeLt");
		periodeLt.setMinimum(1);
		periodeLt.setNumber((double) 26);
		Parameter periodeTr = new Parameter("PeriodeTr", ParamType.INT);
		periodeTr.setKey("PeriodeTr");
		periodeTr.setMinimum(1);
		periodeTr.setNumber((double) 9);
		return new Parameter[] { n, periodeCt, periodeLt, periodeTr};
	}


}
