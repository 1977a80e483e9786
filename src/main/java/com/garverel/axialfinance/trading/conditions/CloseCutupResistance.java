/*
 * Detects the close moving from at or below the LVLR level at offset n+1 to strictly above it at
 * offset n. The level is read once, at offset n, and both closes are compared with it. A level of
 * zero or below yields false.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/** 
 * Close crossing the LVLR resistance level upwards
 */
public class CloseCutupResistance extends Condition
{
    
    @Override
    public boolean evaluate (Parametres p)
    {
        double level = 0., fr0 = 0., fr1 = 0.;
        int n = p.getInt ("n"); // NOI18N
        Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur ("LVLR");
        level = indicateur.evaluate (n, p);
                
        // The n+1 close uses a new Parametres holding n+1 and the Rang value copied from p; other
        // keys of p are not passed on.
        Parametres p2 = new Parametres ();
        p2.setInt ("n", n + 1); // NOI18N
        p2.setInt ("Rang", p.getInt ("Rang")); // NOI18N
        
        Indicateur fr = ContexteBourse.getIndicateurFactory().getIndicateur ("CLO");
        fr0 = fr.evaluate (n, p);
        fr1 = fr.evaluate (n + 1, p2);
        
        boolean stat = false;
        // Example: level 20, CLO(n+1)=19.9 and CLO(n)=20.3 give true. CLO(n+1)=20.1 gives false,
        // because the n+1 close was already above the level.
        if (level > 0.) {
            stat = fr1 <= level && fr0 > level;
        }
        return stat;
    }
    
    @Override
    public String getCode ()
    {
        return "CLOcutupRES";
    }
    
    @Override
    public String getFormula ()
    {
        return "CLO(n) \u279a LVLR(n, Rang)"; // NOI18N
    }
    
    @Override
    public int getKind ()
    {
        return 0;
    }
    
    @Override
    public Parameter [] getParameters ()
    {

        Parameter p2 = new Parameter ("n", ParamType.INT); // NOI18N
        p2.setKey ("n"); // NOI18N
        p2.setMinimum (0);
        p2.setNumber (0);
        
        // Rang defaults to 1 with a minimum of 1, and n defaults to 0 with a minimum of 0.
        Parameter p21 = new Parameter ("Rang", ParamType.INT); // NOI18N
        p21.setKey ("Rang"); // NOI18N
        p21.setMinimum (1);
        p21.setNumber (1);
        
        return new Parameter [] {p2, p21};
    }
}
