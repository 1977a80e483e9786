/*
 * Reports an upward SAR variation at bar n when the SAR indicator returns 1.0 or more. The
 * caller's full parameter set, holding the declared ratio and acceleration, goes to the indicator.
 * The value is stored so getNumber can return it afterwards.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

/**
 * SAR(n) variation ➚
 */
public class SarVariation extends Condition {
	/**
	 * Last value from evaluate; getNumber returns it, so it is current only after evaluate has run
	 * on this instance.
	 */
	private double sarValue;

    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");

        Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur("SAR");
        sarValue = indicateur.evaluate(n, parametres);
        // Any value from 1.0 up counts, so 1.0 and 2.5 are both true and 0.99 is false.
        return sarValue>=1.0;
    }

    @Override
    public Number getNumber() {
		return sarValue;
    }

    @Override
    public String getCode() {
        return "SARVH";
    }

    @Override
    public String getFormula() {
        // The middle word comes from the localized messages at each call, so the formula text
        // follows the current language.
        return "SAR(n, MaxRatio, Accel) "+Messages.getLocalizedString("word.variat")+" ➚";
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
        
        Parameter param2 = new Parameter("MaxRatio", ParamType.INT);
        param2.setKey("MaxRatio");
        param2.setMinimum(1.0);
        param2.setNumber(10.0);

        // Hidden acceleration input with a default of 2.0; like MaxRatio it is used by the SAR
        // indicator, not read here.
        Parameter param3 = new Parameter("PcAccel", ParamType.DOUBLE);
        param3.setKey("PcAccel");
        param3.setVisible(false);
        param3.setNumber(2.0);

        return new Parameter[] {param1, param2, param3};
    }
    

}
