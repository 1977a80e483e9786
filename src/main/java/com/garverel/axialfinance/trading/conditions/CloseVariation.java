/*
 * Tests whether the close at offset n differs from the close at offset q by at least a percentage
 * threshold, in either direction. The relative change is taken against the q close and compared
 * with SeuilPc divided by 100.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/** 
 * Variation de cours de cloture, en pourcentage.
 */
public class CloseVariation extends Condition
{
    /**
     * Parameters are n and q, and a threshold
     */
    @Override
    public boolean evaluate (Parametres p)
    {
        int n = p.getInt ("n"); // NOI18N
        // q is used as an absolute offset and is not added to n, so with n=3 and q=1 the close at
        // offset 1 is the reference.
        int q = p.getInt ("q"); // NOI18N
        // The threshold is in percent and is read under the key SeuilPc, which getParameters
        // declares with the display name Seuil.
        double s = p.getDouble ("SeuilPc"); // NOI18N
        
        // Quotations
        double quoted1 = ContexteBourse.getIndicateurFactory().getIndicateur ("CLO").evaluate (n, p);
                
        Indicateur f = ContexteBourse.getIndicateurFactory().getIndicateur ("CLO");
        // The reference close is read with a fresh Parametres holding only n, set to q.
        Parametres p2 = new Parametres ();
        p2.setInt ("n", q); // NOI18N
        double quoted2 = f.evaluate (q, p2);
        
        // Compute evolution
        double evolution = Math.abs ((quoted1 - quoted2) / quoted2);
        // Example: CLO(n)=103 and CLO(q)=100 give 0.03; with SeuilPc 2 the bound is 0.02 and the
        // result is true, as it would be for 97. A zero q close makes the ratio infinite, or NaN
        // when both closes are zero, and NaN fails the comparison.
        boolean stat = evolution >= (s / 100.);
                
        return stat;
    }
    
    @Override
    public String getCode ()
    {
        return "VarCLOSUP"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        return "Abs(CLO(n)/CLO(n+1)) >= Seuil(%)";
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
        
        Parameter p2 = new Parameter ("q", ParamType.INT); // NOI18N
        p2.setKey ("q"); // NOI18N
        p2.setMinimum (1);
        p2.setNumber (1);
        
        // Hidden threshold, defaulting to 1 percent.
        Parameter p3 = new Parameter ("Seuil", ParamType.DOUBLE); // NOI18N
        p3.setKey ("SeuilPc"); // NOI18N
        p3.setVisible (false);
        p3.setNumber (1.);
        
        return new Parameter [] {p1, p2, p3};
    }
}
