/*
 * Returns the Wilder average over "Periode" bars of the price field chosen by "Prix", read at
 * offset "n". The prices pass through a cache, so a price read more than once while the average is
 * computed is fetched from the ticks once.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.WilderAverage;

/**
 * Moyenne mobile du prix.
 */
public class SmoothedMomentum extends BaseIndicator {

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public String getCode() {
        return "MMSM";
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter[] resultat = new Parameter[3];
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
        // Defaults to the close; evaluate reads it back as an integer field index.
        p = new Parameter("Prix", ParamType.PRIX);
        p.setKey("Prix");
        p.setValue(PriceField.CLOSE);
        resultat[i++] = p;
        return resultat;
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format = new GraphIndicatorFormat();
        format.setThickness(0);
        return format;
    }

    @Override
    public double evaluate(int i, Parametres p) {
        int offset = p.getInt("n");
        int periode = p.getInt("Periode");
        int field = p.getInt("Prix");
        
        // There is no check for a missing bar and no exception handling here. Whatever
        // WilderAverage returns for absent data, or any exception it throws, goes straight back to
        // the caller.
        Series data = new CachedSeries(new TickPriceSeries(tickAccess()::tickAt, field));
        Series s = new WilderAverage(data, periode).setForward();
        return s.valueAt(offset);
    }
}
