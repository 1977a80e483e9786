/*
 * Combines buy pressure and true range over three windows into one weighted oscillator read at
 * offset "n". Each is a cached per-bar series with three window sums built on it. A lazy series
 * divides the matching sums and weights the short, medium and long ratios 4, 2 and 1. The lambdas
 * read ticks only when the final valueAt calls them, inside the try block.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.SumOverWindow;
import com.garverel.commun.indicators.TrueRange;

/**
 * Ultimate Oscillator de Larry Williams.<br/>
 * Somme pondérée de la "buy pressure" rapportée au true range.<br/>
 * La buy pressure est définie ainsi :<br/>
 *      pa = close(j) - min(low(j), close(j+1))<br/>
 * Résultat : 100 * (4 * (sum pa / sum tr)(ct) + 2 * (sum pa / sum tr)(mt) + (sum pa / sum tr)(lt)) / 7<br/>
 */
public class UltimateOscillator extends BaseIndicator {

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getCode() {
        return "WUO"; 
    }
    
    @Override
    public Parameter[] getArrayParams() {
        Parameter[] resultat = new Parameter[4];
        Parameter p;
        int i = 0;
        p = new Parameter("n", ParamType.INT);
        p.setKey("n");
        p.setMinimum(0);
        p.setNumber(0);
        resultat[i++] = p;
        p = new Parameter("PeriodeCt", ParamType.INT);
        p.setKey("PeriodeCt");
        p.setMinimum(1);
        p.setNumber(7);
        resultat[i++] = p;
        p = new Parameter("PeriodeMt", ParamType.INT);
        p.setKey("PeriodeMt");
        p.setMinimum(1);
        p.setNumber(14);
        resultat[i++] = p;
        p = new Parameter("PeriodeLt", ParamType.INT);
        p.setKey("PeriodeLt");
        p.setMinimum(1);
        p.setNumber(28);
        resultat[i++] = p;
        return resultat;
    }

    @Override
    public double evaluate(int offset, Parametres p) {
        int offset2 = p.getInt("n");
        int periode1 = p.getInt("PeriodeCt");
        int periode2 = p.getInt("PeriodeMt");
        int periode3 = p.getInt("PeriodeLt");
        
        Tick tick = tickAccess().tickAt(offset2);
        if (tick == null) {
            return undefined(offset);
        }
        
        // Each bar's close minus the lower of its low and the close of the bar one index further
        // on. E.g. a close of 52, a low of 49 and a neighbouring close of 50 give 52 − 49 = 3. A
        // missing neighbour throws when the sums are evaluated.
        Series buyPressure = new CachedSeries(index -> {
            Tick t = tickAccess().tickAt(index);
            Tick next = tickAccess().tickAt(index + 1);
            return t.getClose() - Math.min(t.getLow(), next.getClose());
        });
        
        // All three sums share the same cached series, so each bar's buy pressure is computed once
        // even where the windows overlap.
        AbstractIndicator buyPressure1 = new SumOverWindow(buyPressure, periode1).setForward();
        AbstractIndicator buyPressure2 = new SumOverWindow(buyPressure, periode2).setForward();
        AbstractIndicator buyPressure3 = new SumOverWindow(buyPressure, periode3).setForward();
        
        Series trueRange = new CachedSeries(new TrueRange(tickAccess()::tickAt).setForward());
        
        AbstractIndicator trueRange1 = new SumOverWindow(trueRange, periode1).setForward();
        AbstractIndicator trueRange2 = new SumOverWindow(trueRange, periode2).setForward();
        AbstractIndicator trueRange3 = new SumOverWindow(trueRange, periode3).setForward();
        
        // The weights sum to 7, matching the division below. E.g. ratios of 0.6, 0.5 and 0.4 give
        // 2.4 + 1.0 + 0.4 = 3.8, so 100 × 3.8 / 7 ≈ 54.3. A zero true-range sum gives an infinite
        // or NaN ratio rather than an exception.
        Series pourcentages = index -> 
                 4.0 * buyPressure1.valueAt(index) / trueRange1.valueAt(index)
               + 2.0 * buyPressure2.valueAt(index) / trueRange2.valueAt(index)
               +       buyPressure3.valueAt(index) / trueRange3.valueAt(index);
        
        try {
            return 100d * pourcentages.valueAt(offset2) / 7.0 ;
        } catch (Exception ex) {
            return undefinedWithCause(offset, ex);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
    
}
