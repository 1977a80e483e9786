/*
 * Computes a lower band from two other indicators evaluated at the same offset: an exponential
 * moving average of the close minus Variation percent of the average true range, both over Periode
 * ticks. Any exception from either indicator becomes an undefined result.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

/**
 * Computes the lower Keltner band: exponential moving average of the close
 * minus a multiple of the average true range.
 */
public class KbbIndicator extends BaseIndicator {

    public KbbIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "KBB";
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);
        
        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1.0);
        param2.setNumber(14.0);
        
        Parameter param3 = new Parameter("Variation", ParamType.DOUBLE);
        param3.setKey("Variation");
        param3.setStep(0.1);
        // The default of 77 is read as a percentage, so the band sits 0.77 average true ranges
        // below the average.
        param3.setNumber(77.0);
        
        return new Parameter[] { param1, param2, param3 };
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        int n = params.getInt("n");
        int nbJours = params.getInt("Periode");
        double kBb = params.getDouble("Variation") / 100; 
        
        try {
            return computeKbb(n, nbJours, kBb);
        } catch (Exception e) {
            return undefinedWithCause(n, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format = new GraphIndicatorFormat();
        format.setThickness(0);
        return format;
    }

    /**
     * Builds a fresh ExponentialMovingAverage and AverageTrueRangeIndicator on each call and gives
     * each its own Parametres, because the two need different keys: only the average takes Prix.
     */
    protected double computeKbb(int n, int nbJours, double kBb) {
        ExponentialMovingAverage kIe = new ExponentialMovingAverage();
        Parametres p1 = new Parametres(); 
        p1.setInt("n", n);
        p1.setInt("Periode", nbJours);
        p1.setInt("Prix", PriceField.CLOSE.getIndex());
        // Both calls pass 0 as the index, and the offset travels in the n parameter instead.
        double e1 = kIe.evaluate(0, p1);
        
        AverageTrueRangeIndicator atr = new AverageTrueRangeIndicator();
        Parametres p2 = new Parametres();
        p2.setInt("n", n);
        p2.setInt("Periode", nbJours);
        double a1 = atr.evaluate(0, p2);
        
        // With an average of 50, a true range of 2 and the default factor of 0.77, the result is
        // 50 - 1.54 = 48.46.
        return e1 - kBb * a1;
    }

}
