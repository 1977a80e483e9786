/*
 * Computes a band level at the tick n bars back as the exponential moving average of the close
 * plus a fraction of the average true range, both over the same period. It builds fresh indicator
 * instances, each with its own parameter set, and evaluates them at index 0.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

public class WeightedAverageBand extends BaseIndicator {


    @Override
    public String getCode() {
        return "KBH";
    }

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
        p2.setNumber(14);

        Parameter p3 = new Parameter("Variation", ParamType.DOUBLE);
        p3.setKey("Variation");
        p3.setStep(0.1);
        // The default Variation is 77; evaluate divides it by 100, which gives a multiplier of
        // 0.77.
        p3.setNumber(77);

        return new Parameter[]{p1, p2, p3};
    }

    @Override
    public double evaluate(int index, Parametres params) {
        int n = params.getInt("n");
        int period = params.getInt("Periode");
        double p = params.getDouble("Variation");
        p /= 100;
        try {
            return computeBandValue(n, period, p);
        } catch (Exception e) {
            // Failures from either indicator are reported as undefined, with n passed as the
            // index.
            return undefinedWithCause(n, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat gr = new GraphIndicatorFormat();
        gr.setThickness(0);
        return gr;
    }


    protected double computeBandValue(int n, int period, double p) {
        ExponentialMovingAverage exp = new ExponentialMovingAverage();
        Parametres params = new Parametres();
        params.setInt("n", n);
        params.setInt("Periode", period);
        // Passes the close as its index, matching the int that the average reads under Prix.
        params.setInt("Prix", PriceField.CLOSE.getIndex());
        double v1 = exp.evaluate(0, params);

        AverageTrueRangeIndicator atr = new AverageTrueRangeIndicator();
        Parametres param = new Parametres();
        param.setInt("n", n);
        param.setInt("Periode", period);
        // An average of 50, a true range average of 2 and Variation 77 give 50 + 0.77 * 2 = 51.54.
        return v1 + p *  atr.evaluate(0, param);
    }
}
