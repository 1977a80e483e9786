/*
 * Checks whether the DOPN indicator at bar offset n is at least the integer Periode, reading both
 * values from the parameters.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Cette condition est vraie si le DOP (n) est supérieur ou égal à Periode (par défaut 1).
 */
public class DopAboveCondition extends Condition {

    @Override
    public boolean evaluate(Parametres params) {
        int n = params.getInt("n");
        int periode = params.getInt("Periode");
        // The indicator is looked up under the key DOPN, while the code and formula strings call
        // it DOP.
        Indicateur DOP = ContexteBourse.getIndicateurFactory().getIndicateur("DOPN");

        // Periode is both the comparison bound here and part of the parameter set handed to the
        // indicator. With the defaults n = 0 and Periode = 1, the condition holds when DOPN at
        // offset 0 is 1 or more.
        return DOP.evaluate(n, params) >= periode;
    }

    @Override
    public String getCode() {
        return "DOPsup";
    }

    @Override
    public String getFormula() {
        return "DOP(n) >= Periode";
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
        Parameter periode = new Parameter("Periode", ParamType.INT);
        periode.setKey("Periode");
        periode.setMinimum(1);
        periode.setNumber((double) 1);
        return new Parameter[] { n, periode};
    }

}
