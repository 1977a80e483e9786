/*
 * Detects a two-bar pattern. Bar n + 1 must be a strong rising bar whose body is at least 1.5% of
 * its open and at least 60% of its high-low range. Bar n must open above that bar's high, close
 * below its own open, and close above bar n + 1's open but below the midpoint of that body. A
 * PerformanceCalculator built on bar n must also report a computeReturn(1) above 0.95.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Dark cloud cover.
 * 
 */
public class DarkCloudCover extends Condition {

    @Override
    public boolean evaluate(Parametres parametres) {
        Indicateur CLOIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        Indicateur OPENIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
        Indicateur HIGHIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
        Indicateur LOWIndicator = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");
        int n = parametres.getInt("n");
        // The second parameter set holds only n + 1, so the four price indicators at that bar see
        // none of the caller's other keys.
        Parametres params2 = new Parametres();
        params2.setInt("n", n + 1);
        double clo = CLOIndicator.evaluate(n, parametres);
        double open = OPENIndicator.evaluate(n, parametres);
                       
        double clo2 = CLOIndicator.evaluate(n + 1, params2);
        double open2 = OPENIndicator.evaluate(n + 1, params2);
        double high2 = HIGHIndicator.evaluate(n + 1, params2);
        double low2 = LOWIndicator.evaluate(n + 1, params2);
        
        PerformanceCalculator calculator = new PerformanceCalculator(
            n, 6, 0, ContexteEvaluation.getInstance().getTickAccess());
        // Example: open2 100 and clo2 102 give a body of 2, above the 1.5 minimum, so high2 - low2
        // may be at most 3.33. Bar n then needs an open above high2 and a close above 100 but
        // below the midpoint 101.
        return calculator.computeReturn(1) > 0.95 &&
               clo2 - open2 >= 0.015 * open2   &&
               clo2 - open2 >= 0.6 * (high2 - low2)   &&
               open > clo  &&
               open > high2 &&
               clo > open2   &&
               clo < (clo2 + open2) * 0.5;
    }

    @Override
    public String getCode() {
        return "DarkCloud";
    }

    @Override
    public String getFormula() {
        return "Ciel couvert(n)";
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0D);
        param1.setNumber(0D);
        return new Parameter[] {param1};
    }
    
}
