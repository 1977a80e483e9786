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
 * Morning star on three sessions: a long black candle at n+2, a small candle at n+1, then a green
 * rebound at n that closes above the middle of the first body.
 */
public class MorningStarSignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        final Indicateur iclose, iopen, ihigh, ilow;
        iclose = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        iopen = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
        ihigh = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
        ilow = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");

        final Parametres pn, pn1, pn2;
        final int n = param.getInt("n");
        pn = param;
        // Each past bar gets its own Parametres with "n" shifted, so indicators that read "n" from
        // the parameters look at the same bar as the index passed to evaluate.
        pn1 = new Parametres();
        pn1.setInt("n", n + 1);
        pn2 = new Parametres();
        pn2.setInt("n", n + 2);

        // La seance du choc est en n+2, la petite bougie en n+1, la seance du rebond en n
        final double high2 = ihigh.evaluate(n + 2, pn2);
        final double low2 = ilow.evaluate(n + 2, pn2);
        final double close1 = iclose.evaluate(n + 1, pn1);
        final double open1 = iopen.evaluate(n + 1, pn1);
        final double close0 = iclose.evaluate(n, pn);
        final double open0 = iopen.evaluate(n, pn);
        final double close2 = iclose.evaluate(n + 2, pn2);
        final double open2 = iopen.evaluate(n + 2, pn2);

        final PerformanceCalculator calculator = new PerformanceCalculator(n, 6, 0,
                ContexteEvaluation.getInstance().getTickAccess());
        final double varn_2 = calculator.computeReturn(1);
        // The pattern is only checked when the one-step return from the calculator is below -0.95,
        // so it needs a falling context before the candles are looked at.
        if (varn_2 < -0.95) {
            // Le choc est noir avec un corps d'au moins 60% de la taille totale
            if ((close2 < open2) && (open2 - close2 >= 0.60 * (high2 - low2))) {
                // Absolute value because the small candle may be black or green; only its body
                // size counts.
                final double pb = Math.abs(open1 - close1);
                // La petite bougie est sous la close du choc avec un corps inferieur au quart de celui du choc
                // La bougie n est verte, ouvre au-dessus de l'open ou de la close de la petite bougie
                // et cloture au-dessus du milieu du corps du choc
                if ((close1 < close2) && (open1 < close2) && (pb < 0.25 * (open2 - close2)) && (close0 > open0)
                        && ((open0 >= open1) || (open0 >= close1)) && (close0 > 0.5 * (open2 + close2))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getCode() {
        return "MorningStar";
    }

    @Override
    public String getFormula() {
        return "MorningStar(n)";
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
