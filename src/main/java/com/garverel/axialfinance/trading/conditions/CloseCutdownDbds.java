/*
 * Detects the close moving from at or above the DBDS level at offset n+1 to strictly below it at
 * offset n. The level is read once, at offset n, and both closes are compared with it. A level of
 * zero or below disables the test and yields false.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/** 
 * Close crossing the DBDS level downwards
 */
public class CloseCutdownDbds extends Condition
{
    /** 
     * Check if quotation crosses the level
     */
    @Override
    public boolean evaluate (Parametres p)
    {
        // Level
        int n = p.getInt ("n"); // NOI18N
        // The level is taken at offset n with p as given, so the same level value serves for both
        // closes.
        double level = ContexteBourse.getIndicateurFactory().getIndicateur ("DBDS").evaluate (n, p);
        
        // The n+1 close is read with a new Parametres carrying n+1 and the Rang value copied from
        // p; other keys of p are not passed on.
        Parametres p2 = new Parametres ();
        p2.setInt ("n", n + 1); // NOI18N
        p2.setInt ("Rang", p.getInt ("Rang")); // NOI18N
        
        Indicateur fr = ContexteBourse.getIndicateurFactory().getIndicateur ("CLO");
        double fr0 = fr.evaluate (n, p);
        double fr1 = fr.evaluate (n + 1, p2);
        
        boolean stat = false;        
        // Example: level 50, CLO(n+1)=50.5 and CLO(n)=49.8 give true. CLO(n)=50 gives false, since
        // the close must go strictly below the level.
        if (level > 0.) {
            stat = fr1 >= level && fr0 < level;
        }
        return stat;
    }
    
    @Override
    public String getCode ()
    {
        return "CLOcutdownSDBD"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        return "CLO(n) \u2798 DBDS(n, Rang)"; // NOI18N
    }
    
    @Override
    public int getKind ()
    {
        return 0;
    }
    
    @Override
    public Parameter [] getParameters ()
    {

        // n has a minimum of 0 and defaults to 0, and Rang has a minimum of 1 and defaults to 1.
        Parameter p2 = new Parameter ("n", ParamType.INT); // NOI18N
        p2.setKey ("n"); // NOI18N
        p2.setMinimum (0);
        p2.setNumber (0);
        
        Parameter p21 = new Parameter ("Rang", ParamType.INT); // NOI18N
        p21.setKey ("Rang"); // NOI18N
        p21.setMinimum (1);
        p21.setNumber (1);
        
        return new Parameter [] {p2, p21};
    }
}
