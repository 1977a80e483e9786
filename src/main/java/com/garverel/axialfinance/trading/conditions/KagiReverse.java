/*
 * Reports a downward KAGI reversal at bar n when the KAGI indicator returns exactly -2.0. The
 * caller's parameter set, which holds the unit and hidden threshold declared here, goes to the
 * indicator unchanged. The last value read is kept for getNumber.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * KAGI(n) reverse ➘
 */
public class KagiReverse extends Condition {
	/**
	 * Value from the latest evaluate call; getNumber returns it, so evaluate must run first. It is
	 * shared by every use of the same instance.
	 */
	private double kagiValue;

    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");

        Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur("KAGI");
        kagiValue = indicateur.evaluate(n, parametres);
        // Exact match on -2.0; any other code, including other negative values, gives false.
        return (kagiValue==-2.0);
    }

    @Override
    public Number getNumber() {
		return kagiValue;
    }

    @Override
    public String getCode() {
        return "KAGIRB";
    }

    @Override
    public String getFormula() {
        return "KAGI(n, Mode, Seuil) reverse ➘";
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

        // Unit and threshold are not read here; they reach the KAGI indicator through the
        // parameter set. The threshold is hidden and defaults to 2.0.
        Parameter param2 = new Parameter("Unités", ParamType.UNITE);
        param2.setKey("Unités");
        param2.setValue(PriceUnit.DEVISE);

        Parameter param3 = new Parameter("Seuil", ParamType.DOUBLE);
        param3.setKey("Seuil");
        param3.setNumber(2.0);
        param3.setVisible(false);
        return new Parameter[] {param1, param2, param3};
    }
    

}
