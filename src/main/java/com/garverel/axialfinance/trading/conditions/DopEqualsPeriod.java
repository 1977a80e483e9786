/*
 * Tests whether the DOPN indicator at bar n equals the integer "Periode". The caller's whole
 * parameter set is passed to the indicator.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * DOPN(n) = Periode
 */
public class DopEqualsPeriod extends Condition {


    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");
        int periode = parametres.getInt("Periode");

        Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur("DOPN");
        double valeurN = indicateur.evaluate(n, parametres);
        // Exact double equality against the integer widened to double, so DOPN must produce a
        // whole value; 3.0 with Periode 3 is true, 2.999 is false.
        return valeurN == periode;
    }

    @Override
    public String getCode() {
        // The code string differs from the indicator key read in evaluate ("DOPN"); the two are
        // used separately.
        return "DOP";
    }

    @Override
    public String getFormula() {
        return "DOP(n) = Periode";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);
        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1.0);
        param2.setNumber(1.0);
        return new Parameter[] {param1, param2};
    }
}
