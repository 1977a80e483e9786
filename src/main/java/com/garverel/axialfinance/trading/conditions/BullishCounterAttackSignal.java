/*
 * Detects a two-session reversal in which session n+1 is a black candle and session n is a green
 * candle closing back near the same level. Both candles are read through the CLO and OPEN
 * indicators. The candle tests run only when a PerformanceCalculator built at offset n returns a
 * value below -0.95 from computeReturn(1).
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public class BullishCounterAttackSignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        final Indicateur iclose, iopen;
        iclose = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        iopen = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");

        final Parametres pn, pn1;
        final int n = param.getInt("n");
        pn = param;
        // A new Parametres holding only "n" = n+1 is used to read the older session, so entries of
        // param other than n do not reach those two indicator calls.
        pn1 = new Parametres();
        pn1.setInt("n", n + 1);

        // La seance du choc est en n+1, la seance du rebond est n
        final double close1 = iclose.evaluate(n + 1, pn1);
        final double open1 = iopen.evaluate(n + 1, pn1);
        final double close0 = iclose.evaluate(n, pn);
        final double open0 = iopen.evaluate(n, pn);

        final PerformanceCalculator calculator = new PerformanceCalculator(n, 5, 0,
                ContexteEvaluation.getInstance().getTickAccess());
        final double varn_1 = calculator.computeReturn(1);
        // Every candle test is nested under this gate, so if the value is -0.95 or more the method
        // returns false without checking any candle.
        if (varn_1 < -0.95) {
            // La bougie n+1 est noire avec un corps relatif d'au moins 1%
            if ((close1 < open1) && (open1 - close1 >= 0.01 * open1)) {
                // La bougie n est verte avec un corps relatif d'au moins 1%
                // et cloture au niveau de la close precedente (ecart d'au plus 0.2%)
                if ((close0 > open0) && (close0 - open0 >= 0.01 * open0) && (Math.abs(close0 - close1) <= 0.002 * open0)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getCode() {
        return "BulCountAttack";
    }

    @Override
    public String getFormula() {
        return "Bullish Counter Attack(n)";
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public Parameter[] getParameters() {
        final Parameter paramN = new Parameter("n", ParamType.INT);
        paramN.setKey("n");
        paramN.setMinimum(0.0);
        paramN.setNumber(0.0);
        return new Parameter[] { paramN };
    }

}
