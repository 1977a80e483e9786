/*
 * Flags a doji at bar offset n: the bar's open and close differ by less than 0.15% of the close.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class DojiCondition extends Condition {

    @Override
    public boolean evaluate(Parametres params) {
        Indicateur CLO = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        Indicateur OPEN = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
        int n = params.getInt("n");
        double value = CLO.evaluate(n, params);
        // For example, close 100.0 and open 100.1 give 0.1 / 100 = 0.001, which is under 0.0015,
        // so the result is true. An open of 100.2 gives 0.002 and false. The absolute value makes
        // a close above or below the open count alike.
        return Math.abs(value - OPEN.evaluate(n, params)) / value < .0015d;
    }

    @Override
    public String getCode() {
        return "Doji";
    }

    @Override
    public String getFormula() {
        return "Doji(n)";
    }

    @Override
    public int getKind() {
        return 1;
    }
    @Override
    public Parameter[] getParameters() {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber((double) 0);
        return new Parameter[] { n };
    }

}
