/*
 * Recognises a hammer-shaped candle at offset n: a small body at the top of the bar, a long lower
 * shadow and almost no upper shadow, for rising and falling bodies alike. The open must also be
 * below the close at offset n+1. A PerformanceCalculator built for offset n must give a
 * computeReturn(1) below -0.95.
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
public class Hammers extends Condition 
{
    @Override
    public boolean evaluate (Parametres p)
    {
        Indicateur f = ContexteBourse.getIndicateurFactory().getIndicateur ("CLO");
        Indicateur o = ContexteBourse.getIndicateurFactory().getIndicateur ("OPEN");
        Indicateur l = ContexteBourse.getIndicateurFactory().getIndicateur ("LOW");
        Indicateur h = ContexteBourse.getIndicateurFactory().getIndicateur ("HIGH");
        int n = p.getInt ("n"); // NOI18N
        // This equals n + 1; the shifted close is read with a Parametres holding only that offset.
        int n2 = p.getInt ("n") + 1; // NOI18N
        Parametres p2 = new Parametres ();
        p2.setInt ("n", n2); // NOI18N
        
        double c = f.evaluate (n, p);
        double b = o.evaluate (n, p);
        double m = l.evaluate (n, p);
        double s = h.evaluate (n, p);
        double c1 = f.evaluate (n2, p2);
        double bodySize = Math.abs (c - b);
 
        PerformanceCalculator pc = new PerformanceCalculator (n, 5, 0, ContexteEvaluation.getInstance ().getTickAccess ());
        boolean stat = false;
        if (pc.computeReturn (1) < -0.95) {
            // A rising body measures the lower shadow from the open, and a falling body measures
            // it from the close. A bar with equal open and close matches neither branch and stays
            // false.
            if (c > b) {
                if (b < c1) {
                    // Example: open 100, close 101, low 96, high 101.2 give a body of 1 and a
                    // lower shadow of 4. The shadow exceeds 2 and is at most 8 times the body, and
                    // the upper shadow of 0.2 is within 0.4, so the result is true.
                    stat = b - m > 2 * bodySize
                            && bodySize >= 0.125 * (b - m)
                            && s - c <= 0.1 * (b - m);
                }
            }
            else if (c < b) {
                if (b < c1) {
                    stat = c - m > 2 * bodySize
                            && bodySize >= 0.125 * (c - m)
                            && s - b <= 0.1 * (c - m);
                }
            }
        }
        
        return stat;
    }
    
    @Override
    public String getCode ()
    {
        return "Marteaux"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        return "Hammers(n)";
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
