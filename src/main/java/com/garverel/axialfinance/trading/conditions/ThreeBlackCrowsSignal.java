package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

/**
 * Three black crows: three black candles at n+2, n+1 and n, each opening inside the previous body
 * and closing lower.
 */
public class ThreeBlackCrowsSignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        final Indicateur iclose, iopen;
        iclose = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        iopen = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");

        final Parametres pn, pn1, pn2;
        final int n = param.getInt("n");
        pn = param;
        pn1 = new Parametres();
        pn1.setInt("n", n + 1);
        pn2 = new Parametres();
        pn2.setInt("n", n + 2);

        // Les trois corbeaux sont les seances n+2, n+1 et n
        final double close1 = iclose.evaluate(n + 1, pn1);
        final double open1 = iopen.evaluate(n + 1, pn1);
        final double close0 = iclose.evaluate(n, pn);
        final double open0 = iopen.evaluate(n, pn);
        final double close2 = iclose.evaluate(n + 2, pn2);
        final double open2 = iopen.evaluate(n + 2, pn2);

        final PerformanceCalculator calculator = new PerformanceCalculator(n, 5, 0,
                ContexteEvaluation.getInstance().getTickAccess());
        // Unlike the bullish patterns, this calculator call uses step 2, and the return must be
        // above 0.95, so it needs a rising context first.
        final double varn_3 = calculator.computeReturn(2);
        if (varn_3 > 0.95) {
            // Le premier corbeau (n+2) est noir avec un corps relatif d'au moins 1%
            if ((close2 < open2) && (open2 - close2 >= 0.01 * open2)) {
                // Le deuxieme corbeau (n+1) est noir avec un corps relatif d'au moins 1%
                if ((close1 < open1) && (open1 - close1 >= 0.01 * open1)) {
                    // Le corbeau n+1 ouvre dans le corps du corbeau n+2
                    if ((open1 < open2) && (open1 > close2)) {
                        // The third crow must also be black with a body of at least 1% of its
                        // open.
                        if ((close0 < open0) && (open0 - close0 >= 0.01 * open0)) {
                            // Le corbeau n ouvre dans le corps du corbeau n+1
                            if ((open0 < open1) && (open0 > close1)) {
                                // Chaque corbeau cloture plus bas que le precedent
                                if (close1 < close2 && close0 < close1) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String getCode() {
        return "BlackCrows";
    }

    @Override
    public String getFormula() {
        return "Three Black Crows(n)";
    }

    @Override
    public int getKind() {
        // One extra bar beyond the usual count is declared.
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
