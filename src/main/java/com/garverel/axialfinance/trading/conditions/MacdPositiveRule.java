/*
 * Tests whether the MACDH indicator at offset n is zero or positive. getParameters declares n and
 * the three periods PeriodeCt, PeriodeLt and PeriodeTr (defaults 12, 26 and 9). evaluate passes
 * the caller's parameter set to MACDH unchanged, so the indicator reads the periods from it. No
 * value is kept between calls.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 *  Osc MACD(n, PeriodeCt, PeriodeLt) >= Trigger(PeriodeTr), i.e. MACDH(n) >= 0.
 */
public class MacdPositiveRule extends Condition {

    @Override
    public boolean evaluate(Parametres p1) {

        final int n = p1.getInt("n");
        final Indicateur macd = ContexteBourse.getIndicateurFactory().getIndicateur("MACDH");
        // All four parameters travel in p1, so the period settings reach MACDH without being read
        // here.
        final double val = macd.evaluate(n, p1);
        
        // Zero counts as passing, so an indicator value of exactly 0.0 returns true and -0.01
        // returns false.
        return val >= 0.0;
    }

    @Override
    public String getCode() {
        return "MACDPos";
    }

    @Override
    public String getFormula() {
        return "Osc MACD(n, PeriodeCt, PeriodeLt) >= Trigger(PeriodeTr)";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0);
        param1.setNumber(0);

        Parameter param2 = new Parameter("PeriodeCt", ParamType.INT);
        param2.setKey("PeriodeCt");
        param2.setMinimum(1);
        param2.setNumber(12);

        Parameter param3 = new Parameter("PeriodeLt", ParamType.INT);
        param3.setKey("PeriodeLt");
        param3.setMinimum(1);
        param3.setNumber(26);

        Parameter param4 = new Parameter("PeriodeTr", ParamType.INT);
        param4.setKey("PeriodeTr");
        param4.setMinimum(1);
        param4.setNumber(9);

        return new Parameter[]{param1, param2, param3, param4};
    }
}
