/*
 * Computes a money flow index over "Periode" bars from offset "n". Each bar's typical price (high
 * + low + close) / 3 is compared with that of the bar one index further on. Its typical price
 * times volume then goes into a positive or a negative flow sum, and the two sums become a 0–100
 * oscillator.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;

/**
 * Money Flow Index.
 */
public class MoneyFlowIndex extends BaseIndicator {

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getCode() {
        return "MFI"; 
    }
    
    @Override
    public Parameter[] getArrayParams() {
        Parameter[] resultat = new Parameter[2];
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
        return resultat;
    }

    @Override
    public double evaluate(int position, Parametres p) {
        int offset = p.getInt("n");
        int periode = p.getInt("Periode");
        
        Tick tick = tickAccess().tickAt(offset);
        if (tick == null) {
            return undefined(position);
        }
        
        // A missing bar in the window throws inside moneyFlow and is reported here as undefined.
        // This includes the extra bar at offset + Periode that the last comparison needs.
        try {
            return moneyFlow(offset, periode);
        } catch (Exception ex) {
            return undefinedWithCause(position, ex);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
    
    private double moneyFlow(int offset, int periods) {
        double positiveSum = 0;
        double negativeSum = 0;
        
        for (int i = offset + periods - 1; i >= offset; i--) {
            Tick tick = tickAccess().tickAt(i+1);
            double typical = (tick.getHigh() + tick.getLow() + tick.getClose()) / 3.0;
            tick = tickAccess().tickAt(i);
            double dayTypical = (tick.getHigh() + tick.getLow() + tick.getClose()) / 3.0;
            // An unchanged typical price is ignored.
            if (dayTypical > typical) {
                double rawFlow = dayTypical * tick.getVolume();
                positiveSum += rawFlow;
            } else if (dayTypical < typical) {
                double rawFlow = dayTypical * tick.getVolume();
                negativeSum += rawFlow;
            }
        }
        // Equals 100 × positive / (positive + negative); e.g. sums of 300 and 100 give 100 − 100 /
        // 4 = 75. With no negative flow the ratio is infinite and the result is 100; with neither
        // sum, it is NaN.
        return 100.0 - (100.0 / (1.0 + (positiveSum / negativeSum)));
    }
}
