/*
 * Measures how the smoothed high–low spread has changed. An exponential window average of high −
 * low over "Periode" bars is compared with the same average "Periode" bars further on, and the
 * relative change is returned at offset "n".
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

/**
 * Variation de volatilité.<br/>
 * CVO (Change of Volatility Oscillator)<br/>
 */
public class VolatilityChange extends BaseIndicator {

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getCode() {
        return "CVO"; 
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
        int periode = p.getInt("Periode");
        
        Tick tick = tickAccess().tickAt(offset);
        if (tick == null) {
            return undefined(position);
        }
        
        Series spread = new CachedSeries(index -> {
            Tick t = tickAccess().tickAt(index);
            // A missing bar gives NaN here rather than throwing.
            return t == null ? Double.NaN : t.getHigh() - t.getLow();
        });
        
        // Cached so that repeated reads of the same index reuse the average already computed.
        Series s = new CachedSeries(new ExponentialWindowAverage(spread, periode, periode).setForward());
        // E.g. an average spread of 2.2 at the index and 2.0 at index + Periode give 2.2 / 2.0 − 1
        // = 0.1, a 10% widening. A zero earlier average gives an infinite or NaN result.
        Series s2 = index -> s.valueAt(index) / s.valueAt(index + periode) - 1.0;
        try {
            return s2.valueAt(offset);
        } catch (Exception ex) {
            return undefinedWithCause(offset, ex);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
    
}
