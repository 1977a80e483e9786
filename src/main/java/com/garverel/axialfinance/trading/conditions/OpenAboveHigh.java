/*
 * Compares the open at offset n with the high at offset q, and is true only when the open is
 * strictly above that high.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**  Ouverture en n supérieure au plus haut en q
 */
public class OpenAboveHigh extends Condition
{
    @Override
    public boolean evaluate (Parametres p)
    {
        int n = p.getInt ("n"); // NOI18N
        // q is an absolute offset, not relative to n; the defaults n=0 and q=1 compare adjacent
        // offsets.
        int q = p.getInt ("q"); // NOI18N
        
        Indicateur f = ContexteBourse.getIndicateurFactory().getIndicateur ("OPEN");
        double open = f.evaluate (n, p);
        
        Indicateur f1 = ContexteBourse.getIndicateurFactory().getIndicateur ("HIGH");
        // The high is read with a new Parametres holding only n, set to q, so other keys of p are
        // not passed to it.
        Parametres p2 = new Parametres ();
        p2.setInt ("n", q); // NOI18N
        double high2 = f1.evaluate (q, p2);
        
        // Example: OPEN(n)=10.5 and HIGH(q)=10.4 give true; an open equal to the high gives false.
        return open > high2;
    }

    @Override
    public String getCode ()
    {
        return "OPENsupHIGH"; // NOI18N
    }

    @Override
    public String getFormula ()
    {
        return "OPEN(n) > HIGH(q)";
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
        
        return new Parameter [] {p1, p2};
    }
}
