/*
 * Computes TRIX at tick n. The chosen price series is smoothed three times by an exponential
 * average over Periode, default 5. The result is the percent change of the triple-smoothed value
 * between offsets n and n+1. evaluate returns undefined when tick n is absent and turns exceptions
 * from the calculation into undefined values carrying their cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

/**
 * TRIX.
 */
public class TrixIndicator extends BaseIndicator {
    
    @Override
    public String getCode() {
        return "TRIX";
    }

    @Override
    public int getType() {
        return 6;
    }
    
    @Override
    public Parameter[] getArrayParams() {
        Parameter p_n = new Parameter("n", ParamType.INT);
        p_n.setKey("n");
        p_n.setMinimum(0);
        p_n.setNumber(0);
        
        Parameter p_periode = new Parameter("Periode", ParamType.INT);
        p_periode.setKey("Periode");
        p_periode.setMinimum(1);
        p_periode.setNumber(5);
        
        Parameter p_prix = new Parameter("Prix", ParamType.PRIX);
        p_prix.setKey("Prix");
        p_prix.setValue(PriceField.CLOSE);
        
        return new Parameter[]{p_n, p_periode, p_prix};
    }
    
    @Override
    public double evaluate(int p_indice, Parametres p_parametres) {
        int l_n = p_parametres.getInt("n");
        int l_periode = p_parametres.getInt("Periode");
        int l_prix = p_parametres.getInt("Prix");
        
        if(this.tickAccess().getTick(l_n) == null) {
            return undefined(p_indice);
        }
        // Each stage of the chain is created anew on every call, so nothing is kept between
        // evaluations.
        CachedSeries cs = new CachedSeries(new com.garverel.commun.indicators.TickPriceSeries(this.tickAccess()::getTick, l_prix));
        // EMA(PRIX,l_periode)
        CachedSeries sma1 = new CachedSeries(new com.garverel.commun.indicators.averages.ExponentialWindowAverage(cs, l_periode).setForward());
        // EMA(EMA(PRIX,l_periode),l_periode)
        CachedSeries sma2 = new CachedSeries(new com.garverel.commun.indicators.averages.ExponentialWindowAverage(sma1, l_periode).setForward());
        // EMA(EMA(EMA(PRIX,l_periode),l_periode),l_periode)
        CachedSeries sma3 = new CachedSeries(new com.garverel.commun.indicators.averages.ExponentialWindowAverage(sma2, l_periode).setForward());
        
        // Triple-smoothed values of 101 at offset n and 100 at offset n+1 give 100 * (101/100 - 1)
        // = 1.0.
        Series power = i -> 100 * (sma3.valueAt(i) / sma3.valueAt(i + 1) - 1);
        try {
            return power.valueAt(l_n);
        } catch (Exception e) {
            return undefinedWithCause(p_indice, e);
        }
    }
    
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
    
}
