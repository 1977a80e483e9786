/*
 * Base for price bands around a moving average. evaluate reads n, Periode, StDev and Prix, then
 * computeBands fills the shared middle and stdDev fields from a moving average and a standard
 * deviation of the chosen price. The subclass's bandAt then combines those two fields with the
 * StDev coefficient. Any exception in either step turns into an undefined result for the bar.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.TickPriceSeries;

public abstract class AbstractBandIndicator extends BaseIndicator {
    /**
     * Set by computeBands and read by bandAt within the same evaluate call, so bandAt sees zero or
     * stale values if it runs first.
     */
    protected double stdDev, middle;

    @Override
    public abstract String getCode();

    @Override
    public int getType() {
        return 3;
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
        
        // Hidden band-width coefficient, stepping by 0.1, with a default of 2.0.
        Parameter p3 = new Parameter("StDev", ParamType.DOUBLE);
        p3.setKey("StDev");
        p3.setVisible(false);
        p3.setStep(0.1);
        p3.setNumber(2.0);
        
        Parameter p4 = new Parameter("Prix", ParamType.PRIX);
        p4.setKey("Prix");
        p4.setValue(PriceField.CLOSE);
        
        return (new Parameter[] { p1, p2, p3, p4 });
    }

    @Override
    public double evaluate(int i, Parametres p) {
        // Récupération des paramètres
        int nbJour = p.getInt("n");
        int periode = p.getInt("Periode");
        double coef = p.getDouble("StDev");
        int prix = p.getInt("Prix");

        double x = 0;

        try {
            computeBands(nbJour, periode, prix);

            // For a band of middle plus coef times stdDev, middle 50, stdDev 2 and coef 2 give 54.
            x = bandAt(coef);
        } catch (Exception e) {
            return undefinedWithCause(i, e);
        }

        return x;
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat elm = new GraphIndicatorFormat();
        elm.setThickness(0);
        return elm;
    }

    protected abstract double bandAt(double coef);
    
    protected void computeBands(int nbJour, int periode, int prix) {
        MovingAverageIndicator sma1 = new MovingAverageIndicator();

        Parametres pm = new Parametres();
        // The day offset goes in as parameter n, while the index passed to evaluate below is 0.
        pm.setInt("n", nbJour);
        pm.setInt("Periode", periode);
        pm.setInt("Prix", prix);

        middle = sma1.evaluate(0, pm);
        stdDev = new StandardDeviation(new TickPriceSeries(tickAccess()::getTick,
                prix), periode).setForward().valueAt(nbJour);
    }
}
