/*
 * Returns 100 times the value of an UpDownRatio series over the price series, with Periode as its
 * window, at day offset n. It returns undefined when no session exists at n or when the
 * computation throws.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.UpDownRatio;

public class ChandeMomentumOscillator extends BaseIndicator {
    @Override
    public String getCode() {
        return "CMO";
    }
    
    @Override
    public int getType() {
        return (6);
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
                
        double value = 0;

        // TickPriceSeries is built without a price field here, so it uses whatever field its
        // one-argument constructor selects.
        Series up = new UpDownRatio(new TickPriceSeries(tickAccess()::getTick), periode).setForward();

        try {
            // Scaling by 100 turns a ratio of 0.25 into 25.
            value = 100 * up.valueAt(nbJour);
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
