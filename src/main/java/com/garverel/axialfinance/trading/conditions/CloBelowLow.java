/*
 * Tests whether the close at bar n is strictly below the low at bar q, using CLO and LOW from the
 * indicator factory. q is an absolute bar index with a minimum of 1, not an offset from n.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * CLO(n) < LOW(q)
 */
public class CloBelowLow extends Condition {


    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");
        int q = parametres.getInt("q");

        Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        double valeurN = indicateur.evaluate(n, parametres);

        // The low is read with its own parameter set whose "n" is q, so the LOW indicator's index
        // and parameters agree.
        Parametres parametres_q = new Parametres();
        parametres_q.setInt("n", q);
        Indicateur indLOW = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");
        double valeurL = indLOW.evaluate(q, parametres_q);

        // Strict comparison: a close equal to the low gives false, e.g. close 40 against low 40
        // fails.
        return valeurN < valeurL;
    }

    @Override
    public String getCode() {
        return "CLOinfLOW";
    }

    @Override
    public String getFormula() {
        return "CLO(n) < LOW(q)";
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
        
        Parameter param2 = new Parameter("q", ParamType.INT);
        param2.setKey("q");
        param2.setMinimum(1.0);
        param2.setNumber(1.0);
        
        return new Parameter[] {param1, param2};
    }

}
