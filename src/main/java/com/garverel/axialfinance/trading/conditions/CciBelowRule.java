/*
 * Tests whether the CCI indicator value at offset n is at or below a hidden threshold Seuil, whose
 * default is 0. getParameters also declares Periode (default 10), which CCI reads from the
 * parameter set passed to it. evaluate stores the computed value, and getNumber reports the value
 * from the most recent evaluate.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * CCI(n, Periode) <= Seuil.
 */
public class CciBelowRule extends Condition{

    /**
     * CCI value from the last evaluate; it is 0.0 until evaluate runs.
     */
    private double cciValue;

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0);
        param1.setNumber(0);

        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1);
        param2.setNumber(10);

        Parameter param3 = new Parameter("Seuil", ParamType.DOUBLE);
        param3.setKey("Seuil");
        param3.setVisible(false);
        param3.setNumber(0);

        return new Parameter[]{param1, param2, param3};
    }

    @Override
    public boolean evaluate(Parametres parametres) {

        final int n = parametres.getInt("n");
        final double seuil = parametres.getDouble("Seuil");

        Indicateur mmv = ContexteBourse.getIndicateurFactory()
            .getIndicateur("CCI");
        // With the default Seuil of 0, any CCI at or below zero passes; for example, -15 gives
        // true and 0.1 gives false.
        cciValue = mmv.evaluate(n, parametres);

        return cciValue <= seuil;
    }

    @Override
    public Number getNumber() {
        return cciValue;
    }

    @Override
    public String getCode() {
        return "CCIInf";
    }

    @Override
    public String getFormula() {
        return "CCI(n, Periode) <= Seuil";
    }

    @Override
    public int getKind() {
        return 0;
    }
}
