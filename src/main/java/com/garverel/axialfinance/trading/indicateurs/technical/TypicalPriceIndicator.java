/*
 * Builds a synthetic bar for offset n whose open is a smoothed typical price of the 15 older bars,
 * whose close is the typical price of bar n, the mean of open, close, low and high, and whose high
 * and low widen bar n's extremes to include those two values. The requested price field of that
 * bar is returned. A missing tick n raises an exception that evaluate turns into an undefined
 * value with its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.List;

public class TypicalPriceIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "PRXH";
    }


    @Override
    public int getType() {
        return 0;
    }


    @Override
    public Parameter[] getArrayParams() {
        List<Parameter> a = new ArrayList<Parameter>();
        Parameter p = new Parameter("n", ParamType.INT);
        p.setLabel("n");
        p.setMinValue(0.0);
        p.setDefaultValue(0.0);

        a.add(p);

        p = new Parameter("Prix", ParamType.PRIX);
        p.setLabel("Prix");
        p.setValue(PriceField.CLOSE);
        a.add(p);

        return a.toArray(new Parameter[]{});
    }


    @Override
    public double evaluate(int index, Parametres params) {
        int n = params.getInt("n");
        // The Prix parameter holds an id that fromId turns back into a PriceField.
        PriceField priceType = PriceField.fromId(params.getInt("Prix"));

        try {
            return priceForType(priceType, n);
        } catch (Exception e) {
            return undefinedWithCause(index, e);
        }
    }


    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat f = new GraphIndicatorFormat();
        f.setThickness(0);
        return f;
    }


    // builds a synthetic bar opening at the smoothed typical price and closing at the typical price
    private double priceForType(PriceField priceType, int index) {
        Tick t = tickAccess().getTick(index);
        // Example: open 10, close 12, low 9, high 13 gives a typical price of 11.
        double typicalPrice = (t.getOpen() + t.getClose() + t.getLow() + t.getHigh()) / 4;

        // Despite its name, highBarPrice is the value used as the synthetic bar's open.
        double highBarPrice = smoothedTypicalPrice(index);
        double highPrice = Math.max(t.getHigh(), Math.max(highBarPrice, typicalPrice));
        double lowPrice = Math.min(t.getLow(), Math.min(highBarPrice, typicalPrice));

        // The null and zero arguments are passed as they stand; only the requested price field is
        // read back.
        Tick newbar = new Tick(null, highBarPrice, highPrice, lowPrice, typicalPrice, 0);
        return newbar.getPrix(priceType.getId());
    }


    /**
     * Halving recursion from bar index + 15 to bar index + 1, bar index excluded: the result
     * weighs the newest typical price by 1/2, the next by 1/4, down to 1/2^15 for the oldest.
     * Example with two bars, typical prices 10 then 12: a becomes 5, b 12, result 8.5. A missing
     * tick ends the loop and returns undefined(index) in place of the average.
     */
    private double smoothedTypicalPrice(int index) {
        double a = 0, b = 0;
        int lookback = 15;

        for (int i = index + lookback; i > index; i--) {
            Tick tick = tickAccess().getTick(i);
            if (tick == null)
                return undefined(index);
            a = (a + b) / 2;
            b = (tick.getOpen() + tick.getClose() + tick.getLow() + tick.getHigh()) / 4;
        }

        return (a + b) / 2;
    }

}
