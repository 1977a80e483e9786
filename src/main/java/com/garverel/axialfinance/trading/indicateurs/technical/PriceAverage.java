/*
 * Evaluates a RegressionEndValue series with window "Periode" over the price field chosen by
 * "Prix". It returns the value at offset "n" after checking that the bar at that offset exists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commun.indicators.RegressionEndValue;
import com.garverel.commun.indicators.TickPriceSeries;

/**
 * Estimation du prix moyen par régression linéaire.<br/>
 */
public class PriceAverage extends BaseIndicator {    
    
    @Override
    public int getType() {
        return 6;
    }

    @Override
    public String getCode() {
        return "CRL";
    }
    
    @Override
    public Parameter[] getArrayParams() {
        Parameter[] resultat = new Parameter[3];
        int i = 0;
        Parameter p = new Parameter("n", ParamType.INT);
        p.setKey("n");
        p.setMinimum(0);
        p.setNumber(0);
        resultat[i++] = p;
        p = new Parameter("Periode", ParamType.INT);
        p.setKey("Periode");
        p.setMinimum(1);
        p.setNumber(10);
        resultat[i++] = p;
        // Stored as a PriceField that defaults to the close, and read back in evaluate as an
        // integer field index for TickPriceSeries.
        p = new Parameter("Prix", ParamType.PRIX);
        p.setKey("Prix");
        p.setValue(PriceField.CLOSE);
        resultat[i++] = p;
        return resultat;
    }
    
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat gis = new GraphIndicatorFormat();
        gis.setThickness(0);
        return gis;
    }
    
    @Override
    public double evaluate(int i, Parametres p) {                        
        int offset = p.getInt("n");
        int periode = p.getInt("Periode");
        int typePrix = p.getInt("Prix");
        
        if (tickAccess().tickAt(offset) == null) {
            return undefined(i);
        }

        // The series is rebuilt on every call and keeps nothing between evaluations. A missing bar
        // further back in the window surfaces as an exception and becomes an undefined value.
        try {
            return new RegressionEndValue(
                    new TickPriceSeries(tickAccess()::tickAt, typePrix), periode)
                            .setForward()
                            .valueAt(offset);
        } catch (Exception ex) {
            return undefinedWithCause(i, ex);
        }
    }
    
}
