/*
 * Returns the lowest low price over a Periode-long window at day offset n, using a MinOverWindow
 * on the LOW field of the session series.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.MinOverWindow;
import com.garverel.commun.indicators.TickPriceSeries;

public class MinLowIndicator extends BaseIndicator {
    @Override
    public String getCode() {
        return "MINL";
    }
    
    @Override
    public int getType() {
        return(0);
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
        
        return (new Parameter[]{p1, p2});
    }

    @Override
    public double evaluate(int i, Parametres p) {
        // Récupération des paramètres
        int nbJour = p.getInt("n");
        int periode = p.getInt("Periode");

        // The LOW index selects the session low instead of the default field used by the other
        // series here.
        TickPriceSeries prix = new TickPriceSeries(tickAccess()::getTick, PriceField.LOW.getIndex());
        
        // There is no try block or missing-session check here, so an exception from valueAt
        // reaches the caller instead of becoming undefined.
        return new MinOverWindow(prix, periode).setForward().valueAt(nbJour);
    }
    
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat elm = new GraphIndicatorFormat();
        elm.setThickness(0);
        return elm;
    }   

}
