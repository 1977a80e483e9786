/*
 * Subtracts a slow moving average ("Periode2") from a fast one ("Periode1") of the bar prices and
 * returns the difference at offset "n". Both averages are of the kind chosen by the "Type"
 * parameter. buildOscillator wires the two averages onto one cached price series, and
 * movingAverageOf maps the type to an averaging class. evaluate then reads the combined series, so
 * the differencing lambda reads the averages only inside the try block.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.AdaptiveMovingAverage;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;
import com.garverel.commun.indicators.averages.LinearWeightedAverage;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.commun.indicators.averages.TriangularMovingAverage;
import com.garverel.commun.indicators.averages.VolumeWeightedAverage;

/**
 * Oscillator.<br/>
 * Différence des deux moyennes mobiles.
 */
public class MovingAverageOscillator extends BaseIndicator {

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public String getCode() {
        return "OSC"; 
    }
    
    @Override
    public Parameter[] getArrayParams() {
        // Takes four parameters: offset "n", the two periods (minimum 1, defaults 3 and 10) and
        // the averaging type, which defaults to arithmetic. evaluate reads the type back as an
        // index and converts it with MovingAverageType.fromIndex.
        Parameter[] resultat = new Parameter[4];
        Parameter p;
        int i = 0;
        p = new Parameter("n", ParamType.INT);
        p.setKey("n");
        p.setMinimum(0);
        p.setNumber(0);
        resultat[i++] = p;
        p = new Parameter("Periode1", ParamType.INT);
        p.setKey("Periode1");
        p.setMinimum(1);
        p.setNumber(3);
        resultat[i++] = p;
        p = new Parameter("Periode2", ParamType.INT);
        p.setKey("Periode2");
        p.setMinimum(1);
        p.setNumber(10);
        resultat[i++] = p;
        p = new Parameter("Type", ParamType.MOVAVER);
        p.setKey("Type");
        p.setValue(MovingAverageType.ARITH);
        resultat[i++] = p;
        return resultat;
    }

    @Override
    public double evaluate(int position, Parametres p) {
        int offset = p.getInt("n");
        int periode1 = p.getInt("Periode1");
        int periode2 = p.getInt("Periode2");
        MovingAverageType type = MovingAverageType.fromIndex(p.getInt("Type"));
        
        Series oscillator = buildOscillator(type, periode1, periode2);
        // Missing bars or short history surface as exceptions from valueAt and are returned as an
        // undefined value.
        try {
            return oscillator.valueAt(offset);
        } catch (Exception ex) {
            return undefinedWithCause(position, ex);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format = new GraphIndicatorFormat();
        format.setThickness(1);
        return format;
    }
    
    /**
     * Construit l'oscillateur : différence entre les deux moyennes mobiles.
     */
    private Series buildOscillator(final MovingAverageType type, int periode1, int periode2) {
        // Both averages read from this one cache, so a price used by both windows is fetched from
        // the ticks once.
        Series fastestSeries = new CachedSeries(new TickPriceSeries(tickAccess()::tickAt));
        
        Series s1 = movingAverageOf(type, fastestSeries, periode1);
        Series s2 = movingAverageOf(type, fastestSeries, periode2);
        
        // Evaluated on demand; e.g. a fast average of 10.5 and a slow one of 10.0 at the offset
        // give 0.5.
        Series difference = i -> s1.valueAt(i) - s2.valueAt(i);
        
        return difference;
    }
        
    private Series movingAverageOf(final MovingAverageType type, Series m1, int n) {
        switch (type) {
            case ARITH: return new SimpleMovingAverage(m1, n).setForward();
            case WEIGHT: return new LinearWeightedAverage(m1, n).setForward();
            case VARIA: return new AdaptiveMovingAverage(m1, n).setForward();
            case TRIANG: return new TriangularMovingAverage(m1, n).setForward();
            // The volume-adjusted case ignores the shared price series and reads the ticks
            // directly, using the close field index.
            case VOLADJ:
                return new VolumeWeightedAverage(
                    tickAccess()::tickAt, 
                    n, PriceField.CLOSE.getIndex()
                ).setForward();
            // Any type not matched above falls back to ExponentialWindowAverage, with n passed as
            // both of its size arguments.
            default: return new ExponentialWindowAverage(m1, n, n).setForward();
        }
    }
    
}
