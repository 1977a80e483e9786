/*
 * Recognises an inverted hammer at offset n: a small body at the bottom of the bar, a long upper
 * shadow and almost no lower shadow. The bar at n+1 must be falling, and the open at n must sit
 * below the close at n+1. A rising body must also close below that n+1 close. A
 * PerformanceCalculator for offset n must give a computeReturn(1) below -0.95.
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
 * One bar pattern
 */
public class InvertedHammers extends Condition 
{
    @Override
    public boolean evaluate (Parametres p)
    {
        Indicateur f = ContexteBourse.getIndicateurFactory().getIndicateur ("CLO");
        Indicateur o = ContexteBourse.getIndicateurFactory().getIndicateur ("OPEN");
        Indicateur l = ContexteBourse.getIndicateurFactory().getIndicateur ("LOW");
        Indicateur h = ContexteBourse.getIndicateurFactory().getIndicateur ("HIGH");
        int n = p.getInt ("n"); // NOI18N
        // The n+1 bar is read with a fresh Parametres holding only the shifted n.
        Parametres p2 = new Parametres ();
        p2.setInt ("n", n + 1); // NOI18N
        
        double c = f.evaluate (n, p);
        double b = o.evaluate (n, p);
        double m = l.evaluate (n, p);
        double s = h.evaluate (n, p);
        double c1 = f.evaluate (n + 1, p2);
        double o1 = o.evaluate (n + 1, p2);
        double bodySize = Math.abs (c - b);
 
        PerformanceCalculator pc = new PerformanceCalculator (n, 5, 0, ContexteEvaluation.getInstance ().getTickAccess ());
        boolean stat = false;
        if (pc.computeReturn (1) < -0.95 && c1 < o1) {
            // The upper shadow is measured from the close for a rising body and from the open for
            // a falling one. Equal open and close give false.
            if (c > b) {
                if (b < c1 && c < c1) {
                    // Example: open 100, close 101, high 105, low 99.7 give a body of 1 and an
                    // upper shadow of 4. The shadow exceeds 2 and is at most 8 times the body, and
                    // the lower shadow of 0.3 is within 0.4. The result is true when the n+1 bar
                    // is falling and closes above 101.
                    stat = s - c > 2 * bodySize
                            && bodySize >= 0.125 * (s - c)
                            && b - m <= 0.1 * (s - c);
                }
            }
            else if (c < b) {
                if (b < c1) {
                    stat = s - b > 2 * bodySize
                            && bodySize >= 0.125 * (s - b)
                            && c - m <= 0.1 * (s - b);
                }
            }
        }
        
        return stat;
    }
    
    @Override
    public String getCode ()
    {
        return "MarteauxInvers"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        return "Hammers inverted(n)";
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
