/*
 * Computes a swing index for bar n against bar n + 1 from their open, high, low and close.
 * evaluate checks only that tick n exists; if tick n + 1 is missing, swingIndexValue dereferences
 * null and the resulting exception becomes an undefined value with its cause. swingIndexValue
 * combines a close-based numerator with the range computed by swingRange and a fixed limit of 300.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.List;

public class SwingIndex extends BaseIndicator {

    @Override
    public String getCode() {
        return "SWI";
    }


    @Override
    public int getType() {
        return 6;
    }


    @Override
    public Parameter[] getArrayParams() {
        List<Parameter> a = new ArrayList<Parameter>();
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setLabel("n");
        p1.setMinValue(0.0);
        p1.setDefaultValue(0.0);

        a.add(p1);
        return a.toArray(new Parameter[]{});
    }


    @Override
    public double evaluate(int index, Parametres params) {
        int n = params.getInt("n");

        // use tick n as a guard for valid data
        if (tickAccess().getTick(n) == null)
            return undefined(index);

        try {
            return swingIndexValue(n);
        } catch (Exception e) {
            return undefinedWithCause(index, e);
        }
    }


    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }


    private double swingIndexValue(int n) {
        // The limit is fixed at 3 times 100, the same for every instrument.
        double limitmove = 3;
        double price = 100;
        double lim = limitmove * price;
        Tick t = tickAccess().getTick(n);
        Tick tprev = tickAccess().getTick(n + 1);
        // Larger distance of the high or the low from the previous close.
        double k = Math.max(Math.abs(t.getHigh() - tprev.getClose()), Math.abs(t.getLow() - tprev.getClose()));
        double r = swingRange(n);
        // Example: close 102, previous close 100, open 101, previous open 99 gives 2 + 0.5 + 0.25
        // = 2.75.
        double c = (t.getClose() - tprev.getClose()) + 0.5 * (t.getClose() - t.getOpen()) + 0.25 * (tprev.getClose() - tprev.getOpen());
        // A zero range returns 0 rather than dividing by zero. With high 103 and low 100 in the
        // example, k is 3, the range is 4.25 and the result is 50 × 0.01 × 2.75 / 4.25, about
        // 0.32.
        if (r != 0)
            return 50 * (k / lim) * (c / r);
        else
            return 0;
    }

    private double swingRange(int index) {
        double range;
        Tick t = tickAccess().getTick(index);
        Tick tprev = tickAccess().getTick(index + 1);
        double a = Math.abs(t.getHigh() - tprev.getClose());
        double b = Math.abs(t.getLow() - tprev.getClose());
        double c = t.getHigh() - t.getLow();
        double max = Math.max(a, Math.max(b, c));
        // Ties are resolved in order a, then b, then the high-low span, so when a equals the span
        // the a formula is used.
        if (a == max)
            range = (t.getHigh() - tprev.getClose()) - 0.5 * (t.getLow() - t.getClose()) + 0.25 * (tprev.getClose() - tprev.getOpen());
        else if (b == max)
            range = (t.getLow() - tprev.getClose()) - 0.5 * (t.getHigh() - t.getClose()) + 0.25 * (tprev.getClose() - tprev.getOpen());
        else if (t.getHigh() - t.getLow() == max)
            range = (t.getHigh() - t.getLow()) + 0.25 * (tprev.getClose() - tprev.getOpen());
        else
            range = 0;
        return range;
    }

}
