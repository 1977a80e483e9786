/*
 * Averages each bar's high / low − 1 over "Periode" bars starting at offset "n", after checking
 * that the bar at the offset exists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;

/**
 * Ratio haut/bas.<br/>
 * Rapport des prix plus haut et plus bas sur une journée, 
 * moyenné sur une période.<br/>
 * RVO (Ratio of Volatility Oscillator)<br/>
 */
public class HighLowRatio extends BaseIndicator {

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getCode() {
        return "RVO"; 
    }
    
    @Override
    public Parameter[] getArrayParams() {
        Parameter[] resultat = new Parameter[2];
        Parameter p;
        int i = 0;
        p = new Parameter("n", ParamType.INT);
        p.setKey("n");
        p.setMinimum(0);
        p.setNumber(0);
        resultat[i++] = p;
        p = new Parameter("Periode", ParamType.INT);
        p.setKey("Periode");
        p.setMinimum(1);
        p.setNumber(10);
        resultat[i++] = p;
        return resultat;
    }

    @Override
    public double evaluate(int position, Parametres p) {
        int offset = p.getInt("n");
        int lookback = p.getInt("Periode");
        
        Tick tick = tickAccess().tickAt(offset);
        if (tick == null) {
            return undefined(position);
        }
        
        // A missing bar inside the window makes averageHighLowRatio throw when it reads the tick,
        // and that exception becomes an undefined value here.
        try {
            return averageHighLowRatio(offset, lookback);
        } catch (Exception ex) {
            return undefinedWithCause(position, ex);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
    
    /**
     * Sums high / low − 1 for the bars at offset to offset + lookback − 1, then divides by
     * lookback. E.g. bars (102, 100) and (104, 100) with lookback 2 give (0.02 + 0.04) / 2 = 0.03.
     * A low of zero gives an infinite term rather than an exception.
     */
    private double averageHighLowRatio(int offset, int lookback) {
        double sum = 0;
        
        for (int i = offset + lookback - 1; i >= offset; i--) {
            Tick tick = tickAccess().tickAt(i);
            sum += tick.getHigh() / tick.getLow() - 1.0;
        }
        
        return sum / lookback;
    }
    
}
