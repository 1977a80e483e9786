/*
 * Computes the detrended price oscillator: the close at offset n minus a simple moving average of
 * Periode closes taken further along the tick index. evaluate returns undefined when the tick at n
 * is missing. Any exception from the computation becomes an undefined result.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

/**
 * Computes the detrended price oscillator.
 */
public class DpoIndicator extends BaseIndicator {

    public DpoIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "DPO";
    }

    @Override
    public int getType() {
        return 6;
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
        param2.setNumber(10.0);

        return new Parameter[] { param1, param2 };
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        int n = params.getInt("n");
        int periode = params.getInt("Periode");
        if (tickAccess().getTick(n) == null) {
            return undefined(idx);
        }

        try {
            // The offset goes in as idx and the period as n.
            return computeDpoValue(n, periode);
        } catch (Exception e) {
            return undefinedWithCause(idx, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    private double computeDpoValue(int idx, int n) {
        // With period 10 the shift is 1 + 5 = 6, so the average covers indices n + 6 to n + 15.
        int offset = 1 + (int) Math.floor(n / 2.0);
        return tickAccess().getTick(idx).getClose() - computeSma(idx + offset, n);
    }

    private double computeSma(int idx, int n) {
        double sma = 0.0;
        // A null tick in the window raises an exception that evaluate catches.
        for (int i = idx + n - 1; i >= idx; i--) {
            sma += tickAccess().getTick(i).getClose();
        }
        sma /= n;
        return sma;
    }

}
