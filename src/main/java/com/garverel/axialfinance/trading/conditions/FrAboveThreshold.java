/*
 * Evaluates the PRL indicator at offset n with the caller's parameters and tests the result
 * against Seuil, inclusive. The value read is kept in a field so that getNumber can report the
 * figure behind the last evaluate call. Before any call, getNumber reports 0.0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Indicateur PRL supérieur ou égal à un seuil
 */
public class FrAboveThreshold extends Condition 
{
    /**
     * Holds the last PRL value computed by evaluate; it stays 0.0 until the first call.
     */
    private double frValue;

    public FrAboveThreshold ()
    {
    }

    /** Indicateur PRL(n)
     */
    @Override
    public boolean evaluate (Parametres p)
    {
        int n = p.getInt ("n"); // NOI18N
        // Seuil is cast to Double before unboxing, so it must be stored as a Double; any other
        // boxed type makes the cast fail.
        double seuil = (Double) p.get ("Seuil");
        // p is passed unchanged, so its Origin and Code entries go to PRL along with n.
        Indicateur f = ContexteBourse.getIndicateurFactory().getIndicateur  ("PRL");
        frValue = f.evaluate (n, p);
        return frValue >= seuil;
    }
    
    /**
     * 
     * @return les informations à afficher
     */
    @Override
    public Number getNumber ()
    {
        return frValue;
    }

    @Override
    public String getCode ()
    {
        return "FRSup"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        return "FR % (n, Origin, Code) >= Seuil";
    }

    @Override
    public int getKind ()
    {
        return 0;
    }

    @Override
    public Parameter [] getParameters ()
    {
        Parameter p1 = new Parameter ("n", ParamType.INT); // NOI18N
        p1.setKey ("n"); // NOI18N
        p1.setMinimum (0);
        p1.setNumber (0);
        
        // Origin has a minimum of 1 and defaults to 62, and Code is a stock parameter with a
        // preset value. Seuil is hidden and defaults to 0, so by default any non-negative PRL
        // value passes.
        Parameter p2 = new Parameter ("Origin", ParamType.INT); // NOI18N
        p2.setKey ("Origin"); // NOI18N
        p2.setMinimum (1);
        p2.setNumber (62);
        
        Parameter p3 = new Parameter ("Code", ParamType.STOCK); // NOI18N
        p3.setKey ("Code"); // NOI18N
        p3.setValue ("15328"); // NOI18N
        
        Parameter p4 = new Parameter ("Seuil", ParamType.DOUBLE); // NOI18N
        p4.setKey ("Seuil"); // NOI18N
        p4.setVisible (false);
        p4.setNumber (0);

        return new Parameter [] {p1, p2, p3, p4};
    }
}
