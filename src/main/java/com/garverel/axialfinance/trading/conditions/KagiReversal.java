/*
 * Evaluates the KAGI indicator at bar offset n and matches only when it returns exactly -3,
 * keeping that value for getNumber.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;
import com.garverel.axialfinance.commons.PriceUnit;

/**
 * Matches when the KAGI indicator reports a reversal (value -3).
 */
public class KagiReversal extends Condition {
    /**
     * Holds the last KAGI value from evaluate and is returned by getNumber, so it reflects
     * whichever call ran most recently on this instance.
     */
    private double kagiValue;
    


    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");
        kagiValue = ContexteBourse.getIndicateurFactory().getIndicateur("KAGI").evaluate(n, parametres);
        // This is an exact double comparison, so a value such as -2.9999 does not match.
        return (kagiValue == -3);

    }

    @Override
    public Number getNumber() {
        return (Number) kagiValue;
    }

    @Override
    public String getCode() {
        return "KAGICB";
    }

    @Override
    public String getFormula() {
        return "KAGI(n, Mode, Seuil) rev. "+ Messages.getLocalizedString("word.pressure")+ " \u2798";
    }

    @Override
    public int getKind() {
        return 0;
    }

    

    /**
     * evaluate reads only n itself. Unités, defaulting to PriceUnit.DEVISE, and the optional
     * Seuil, defaulting to 2.0, reach the indicator through the forwarded parameter set.
     */
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0D);
        param1.setNumber(0D);
        Parameter param2 = new Parameter("Unités", ParamType.UNITE);
        param2.setKey("Unités");
        param2.setValue(PriceUnit.DEVISE);
        Parameter param3 = new Parameter("Seuil", ParamType.DOUBLE);
        param3.setKey("Seuil");
        param3.setNumber(2.0D);
        param3.setRequired(false);
        return new Parameter[]{param1, param2, param3};
    }
}
