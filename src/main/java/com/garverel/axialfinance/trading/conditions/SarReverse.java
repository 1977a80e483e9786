/*
 * Evaluates the SAR indicator at offset n with the caller's parameters, and is true only when the
 * result equals exactly 2.0. The value read is stored so that getNumber can show it after
 * evaluate. Before the first call, getNumber returns 0.0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Retournement du SAR vers le haut (indicateur SAR égal à 2)
 */
public class SarReverse extends Condition 
{
    private double sarValue;

    public SarReverse ()
    {
    }

    /** Indicateur SAR(n)
     */
    @Override
    public boolean evaluate (Parametres p)
    {
        int n = p.getInt ("n"); // NOI18N
        Indicateur f = ContexteBourse.getIndicateurFactory().getIndicateur  ("SAR");
        // p is passed whole, so its MaxRatio and PcAccel entries go to SAR along with n.
        sarValue = f.evaluate (n, p);
        // The test is exact floating-point equality, so a value such as 1.9999 gives false.
        if (sarValue != 2.) return false;
        return true;
    }
    
    /**
     * 
     * @return les informations à afficher
     */
    @Override
    public Number getNumber ()
    {
        return sarValue;
    }

    @Override
    public String getCode ()
    {
        return "SARRH"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        return "SAR(n, MaxRatio, Accel) reverse \u279a"; 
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
        
        // MaxRatio has a minimum of 1 and defaults to 10, and PcAccel is hidden and defaults to 2.
        Parameter p2 = new Parameter ("MaxRatio", ParamType.INT); // NOI18N
        p2.setKey ("MaxRatio"); // NOI18N
        p2.setMinimum (1);
        p2.setNumber (10);
        
        Parameter p3 = new Parameter ("PcAccel", ParamType.DOUBLE); // NOI18N
        p3.setKey ("PcAccel"); // NOI18N
        p3.setVisible (false);
        p3.setNumber (2.);
        
        return new Parameter [] {p1, p2, p3};
    }
}
