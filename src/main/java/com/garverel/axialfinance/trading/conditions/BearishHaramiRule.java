/*
 * Detects a two-candle pattern in which bar n+1 is a strong rising candle and bar n is a falling
 * candle whose body sits inside it. Open, close, high and low are fetched as separate indicators
 * from the factory. The test also requires a performance figure from PerformanceCalculator to
 * exceed 0.95. Only n is declared as a parameter, and evaluate returns the combined test.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.tick.TickLookup;

/**
 *  Bearish Harami.
 */
public class BearishHaramiRule extends Condition {

    @Override
    public boolean evaluate(Parametres pa) {

        Indicateur clo = ContexteBourse.getIndicateurFactory()
            .getIndicateur("CLO");
        Indicateur opn = ContexteBourse.getIndicateurFactory()
            .getIndicateur("OPEN");
        Indicateur hh = ContexteBourse.getIndicateurFactory()
            .getIndicateur("HIGH");
        Indicateur ll = ContexteBourse.getIndicateurFactory()
            .getIndicateur("LOW");

        final int n = pa.getInt("n");

        // Bar n+1 is read with a fresh parameter set whose only entry is n set to n+1, so the
        // caller's n does not leak into it. Bar n reuses the caller's set.
        Parametres pa1 = new Parametres();
        pa1.setInt("n", n + 1);
        double lastClose = clo.evaluate(n + 1, pa1);
        double lastOpen = opn.evaluate(n + 1, pa1);
        double lastHigh = hh.evaluate(n + 1, pa1);
        double lastLow = ll.evaluate(n + 1, pa1);

        double bodyClose = clo.evaluate(n, pa);
        double bodyOpen = opn.evaluate(n, pa);

        final TickLookup t = ContexteEvaluation.getInstance().
                getTickAccess();
        // The calculator is built on offset n with 5 and 0 over the current tick access;
        // computeReturn(1) must exceed 0.95 or the pattern is rejected.
        PerformanceCalculator c = new PerformanceCalculator(n, 5, 0, t);
        double perfinit = c.computeReturn(1);

        // Example: bar n+1 has open 10, close 12, high 12.5 and low 9.5, so its body of 2 is at
        // least 0.66 × 3 = 1.98. Bar n has open 11.5 and close 10.5: it falls, 10.5 ≥ 10, 11.5 ≤
        // 12, and its body of 1 is smaller than 2, so the result is true if perfinit also passes.
        if (perfinit > 0.95 && lastClose > lastOpen && 
                (lastClose - lastOpen) >= 0.66 * (lastHigh - lastLow) &&
                bodyClose < bodyOpen && 
                bodyClose >= lastOpen && 
                bodyOpen <= lastClose &&
                bodyOpen - bodyClose < lastClose - lastOpen) {

            return true;
        }
        return false;
    }

    @Override
    public String getCode() {
        return "BeaHarami";
    }

    @Override
    public String getFormula() {
        return "Bearish Harami(n)";
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0);
        param1.setNumber(0);

        return new Parameter[]{param1};
    }
}
