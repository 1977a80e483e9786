/*
 * Tests a five-bar pattern on close, open, high and low values at offsets n to n+4, and returns
 * true only when all thirteen comparisons hold. Closes fall or stay level from n+4 to n+2, and
 * bars n+4 and n+3 are not rising. Bar n+2 is a falling bar whose body spans at least 66% of its
 * high-low range. Bar n+1 is a smaller rising body inside bar n+2's body. Bar n is rising, with
 * both its close and its open above those of bar n+1.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Multi bar pattern: downtrend, harami, then confirmation bar
 */
public class BullishHaramiConfirm extends Condition 
{
    @Override
    public boolean evaluate (Parametres p)
    {
        Indicateur f = ContexteBourse.getIndicateurFactory().getIndicateur ("CLO");
        Indicateur o = ContexteBourse.getIndicateurFactory().getIndicateur ("OPEN");
        Indicateur h = ContexteBourse.getIndicateurFactory().getIndicateur ("HIGH");
        Indicateur l = ContexteBourse.getIndicateurFactory().getIndicateur ("LOW");
        int n = p.getInt ("n"); // NOI18N
        
        double c1, o1, c0, o0, c2, h2, l2, o2, c3, c4, o3, o4;
        
        // Each shifted offset gets its own Parametres holding only n, so keys of p other than n
        // are not forwarded to those indicator calls.
        Parametres p1 = new Parametres ();
        p1.setInt ("n", n + 1); // NOI18N
        c1 = f.evaluate (n + 1, p1);
        o1 = o.evaluate (n + 1, p1);
        
        Parametres p2 = new Parametres ();
        p2.setInt ("n", n + 2); // NOI18N
        h2 = h.evaluate (n + 2, p2);
        l2 = l.evaluate (n + 2, p2);

        c0 = f.evaluate (n, p);
        o0 = o.evaluate (n, p);
        c2 = f.evaluate (n + 2, p2);
        o2 = o.evaluate (n + 2, p2);
        
        Parametres p3 = new Parametres ();
        p3.setInt ("n", n + 3); // NOI18N
        c3 = f.evaluate (n + 3, p3);
        o3 = o.evaluate (n + 3, p3);
        
        Parametres p4 = new Parametres ();
        p4.setInt ("n", n + 4); // NOI18N
        c4 = f.evaluate (n + 4, p4);
        o4 = o.evaluate (n + 4, p4);
        
        // Example for bar n+2: high 110, low 100, open 108, close 101. The body of 7 is at least
        // 0.66 times the range of 10, which is 6.6, so that clause holds.
        return c4 >= c3
            && c3 >= c2
            && c4 <= o4
            && c3 <= o3
            && c2 < o2
            && o2 - c2 >= 0.66 * (h2 - l2)
            && c1 > o1
            && c1 <= o2
            && o1 >= c2
            && c1 - o1 < o2 - c2
            && c0 > o0
            && c0 > c1
            && o0 > o1;
    }
    
    @Override
    public String getCode ()
    {
        return "BulHaramiConf"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        return "Bullish Harami confirme(n)";
    }
    
    @Override
    public int getKind ()
    {
        return 1;
    }
    
    @Override
    public Parameter [] getParameters ()
    {
        Parameter p1 = new Parameter ("n", ParamType.INT);
        p1.setKey ("n"); // NOI18N
        p1.setMinimum (0);
        p1.setNumber (0);
        return new Parameter [] {p1};
    }
}
