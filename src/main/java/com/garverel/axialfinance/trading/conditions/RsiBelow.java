/*
 * Matches when the RSI indicator at bar offset n is at or below the Seuil threshold, and keeps the
 * RSI value for getNumber.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class RsiBelow extends Condition {

    /**
     * Overwritten by each evaluate and returned by getNumber, so it holds the value from the
     * latest call on this instance.
     */
    private double rsiValue;
    
    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");
        // Seuil must be stored as a Double object, because the cast throws ClassCastException for
        // any other type.
        double doubleValue = (Double)parametres.get("Seuil");
        Indicateur rsi = ContexteBourse.getIndicateurFactory().getIndicateur("RSI");
        
        //just evaluate the function at the point n...
        rsiValue = rsi.evaluate(n, parametres);
        // The bound is inclusive: RSI 30 with Seuil 30 matches, but RSI 30.01 does not.
        return (rsiValue <= doubleValue);
    }

    @Override
    public Number getNumber() {
        return (Number)rsiValue;
    }

    @Override
    public String getCode() {
        return "RSIInf";
    }

    @Override
    public String getFormula() {
        return "RSI(n, Periode) <= Seuil";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0D);
        param1.setNumber(0D);
        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1D);
        param2.setNumber(10D);
        // Seuil is optional with a default of 0. Periode is not read here but reaches RSI through
        // the forwarded parameters.
        Parameter param3 = new Parameter("Seuil", ParamType.DOUBLE);
        param3.setKey("Seuil");
        param3.setRequired(false);
        param3.setNumber(0D);
        return new Parameter[] {
            param1, param2, param3
        };
    }
    
}
