/*
 * Tests whether the ADX indicator value at offset n is at or below a threshold, and keeps that
 * value for later reading. getParameters declares three inputs: n, Periode (default 14) and a
 * hidden Seuil (default 30). evaluate reads n and Seuil, fetches ADX from the indicator factory
 * and stores its result. getNumber returns the result of the last evaluate, so it is only
 * meaningful after evaluate has run.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * ADX(n, Periode) <= Seuil.
 */
public class AdxBelowRule extends Condition {

    /**
     * Last ADX value computed by evaluate; it is 0.0 before the first call and is overwritten on
     * every call.
     */
    private double adxValue;

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0);
        param1.setNumber(0);

        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1);
        param2.setNumber(14);

        Parameter param3 = new Parameter("Seuil", ParamType.DOUBLE);
        param3.setKey("Seuil");
        param3.setVisible(false);
        param3.setNumber(30);

        return new Parameter[]{param1, param2, param3};
    }

    @Override
    public boolean evaluate(Parametres parametres) {

        final int n = parametres.getInt("n");
        final double seuil = parametres.getDouble("Seuil");

        final Indicateur mmv = ContexteBourse.getIndicateurFactory()
            .getIndicateur("ADX");

        // The caller's whole parameter set is passed on so ADX can read Periode itself. For
        // example, ADX 25 with Seuil 30 passes, exactly 30 also passes, and 31 fails.
        adxValue = mmv.evaluate(n, parametres);
        return adxValue <= seuil;
    }

    @Override
    public Number getNumber() {
        return adxValue;
    }

    @Override
    public String getCode() {
        return "ADXinf";
    }

    @Override
    public String getFormula() {
        return "ADX(n, Periode) <= Seuil";
    }

    @Override
    public int getKind() {
        return 0;
    }
}
