/*
 * Returns a double exponential average of the price series over Periode at day offset n. It
 * returns undefined when no session exists at n or when the average throws.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.DoubleExponentialAverage;

public class DemaIndicator extends BaseIndicator {
    @Override
    public String getCode() {
        return "DEMA";
    }
    
    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Periode", ParamType.INT);
        p2.setKey("Periode");
        p2.setMinimum(1);
        p2.setNumber(10);

        return (new Parameter[] { p1, p2 });
    }

    @Override
    public double evaluate(int i, Parametres p) {
        // Récupération des paramètres
        int nbJour = p.getInt("n");
        int periode = p.getInt("Periode");

        // Si n n'est pas renseigné, on sort immédiatement
        if (tickAccess().getTick(nbJour) == null) {
            return undefined(i);
        }

        // Built on each call over the default price field of TickPriceSeries and wrapped in
        // CachedSeries, so no state survives between evaluate calls.
        CachedSeries prix = new CachedSeries(new TickPriceSeries(tickAccess()::getTick));
        Series ma = new DoubleExponentialAverage(prix, periode).setForward();

        double value = 0;

        try {
            // Only the valueAt call is guarded, because construction above runs outside the try.
            value = ma.valueAt(nbJour);
        } catch (Exception e) {
            return undefinedWithCause(i, e);
        }

        return value;
    }
    
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
}
