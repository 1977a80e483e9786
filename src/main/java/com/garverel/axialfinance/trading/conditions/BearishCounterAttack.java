/*
 * Recognises a two-bar candle pattern at offset n from close and open prices. The bar at n+1 must
 * have a rising body of at least 1% of its open, and the bar at n a falling body of at least 1% of
 * its open. The two closes must lie within 0.2% of the open at n. A PerformanceCalculator built
 * for offset n adds one more gate on its computeReturn(1) result.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Two bar pattern
 */
public class BearishCounterAttack extends Condition 
{
    @Override
    public boolean evaluate (Parametres p)
    {
        Indicateur f = ContexteBourse.getIndicateurFactory().getIndicateur ("CLO");
        Indicateur o = ContexteBourse.getIndicateurFactory().getIndicateur ("OPEN");
        int n = p.getInt ("n"); // NOI18N
        // The bar at n+1 is read through a fresh Parametres holding only n, so no other key of p
        // reaches those indicator calls.
        Parametres p2 = new Parametres ();
        p2.setInt ("n", n + 1); // NOI18N
        double c1 = f.evaluate (n + 1, p2);
        double o1 = o.evaluate (n + 1, p2);
        
        double c0 = f.evaluate (n, p);
        double o0 = o.evaluate (n, p);
        PerformanceCalculator pc = new PerformanceCalculator (n, 5, 0, ContexteEvaluation.getInstance ().getTickAccess ());
        
        // Example: o1=100 and c1=102 give a rise of 2, at least 1; o0=104 and c0=102.1 give a fall
        // of 1.9, at least 1.04; |c0-c1|=0.1 is within 0.208. So the result is true if
        // computeReturn(1) exceeds 0.95.
        boolean stat = pc.computeReturn (1) > 0.95
                && c1 > o1
                && (c1 - o1 >= 0.01 * o1)
                && c0 < o0
                && (o0 - c0) >= 0.01 * o0
                && Math.abs (c0 - c1) <= 0.002 * o0;
                
        return stat;
    }
    
    @Override
    public String getCode ()
    {
        return "BeaCountAttack"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        return "Bearish Counter Attack(n)";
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
