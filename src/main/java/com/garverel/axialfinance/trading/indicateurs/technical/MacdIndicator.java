/*
 * Computes the difference between a short and a long exponential average of closes at offset n,
 * with periods PeriodeCt and PeriodeLt. evaluate passes straight to macdValue, which returns
 * undefined when tick n is missing and otherwise walks a fixed window of older bars from the
 * oldest to the newest, updating both averages at each bar. No exception handling surrounds the
 * computation.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.List;

public class MacdIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "MACD";
    }


    @Override
    public int getType() {
        return 6;
    }


    @Override
    public Parameter[] getArrayParams() {

        List<Parameter> a = new ArrayList<Parameter>();
        Parameter p = new Parameter("n", ParamType.INT);
        p.setLabel("n");
        p.setMinValue(0.0);
        p.setDefaultValue(0.0);

        a.add(p);

        p = new Parameter("PeriodeCt", ParamType.INT);
        p.setLabel("PeriodeCt");
        p.setMinValue(1.0);
        p.setDefaultValue(12.0);
        a.add(p);

        p = new Parameter("PeriodeLt", ParamType.INT);
        p.setLabel("PeriodeLt");
        p.setMinValue(1.0);
        p.setDefaultValue(26.0);
        a.add(p);

        return a.toArray(new Parameter[]{});
    }


    @Override
    public double evaluate(int index, Parametres params) {
        int n = params.getInt("n");
        int lt = params.getInt("PeriodeLt");
        int ct = params.getInt("PeriodeCt");

        return macdValue(n, ct, lt);
    }


    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat f = new GraphIndicatorFormat();
        f.setThickness(1);
        return f;
    }


    private double macdValue(int index, int ct, int lt) {
        if (tickAccess().getTick(index) == null)
            return undefined(index);

        // Window length is five times the summed periods with a floor of 250; for 12 and 26 that
        // gives 190, so 250 is used and 251 bars are visited.
        int lookBack = Math.max((lt + ct) * 5, 250);

        // Smoothing factors 2 / (period + 1): about 0.154 for 12 and 0.074 for 26.
        double kc = (double) 2 / (ct + 1);
        double kl = (double) 2 / (lt + 1);
        // Both averages start at zero rather than at a price, so the long window is what makes
        // that start negligible; for 26 the remaining weight after 250 steps is about 0.926^250,
        // near 4e-9.
        double ctValue = 0, ltValue = 0;


        // Goes from the oldest bar down to index inclusive, since each step weights the previous
        // average.
        for (int i = index + lookBack; i >= index; i--) {
            Tick tick = tickAccess().getTick(i);
            // Missing ticks are skipped, so a gap neither updates nor decays the averages.
            if (tick == null)
                continue;
            double clPrice = tick.getClose();
            ctValue = kc * clPrice + (1 - kc) * ctValue;
            ltValue = kl * clPrice + (1 - kl) * ltValue;
        }
        return ctValue - ltValue;
    }

}
