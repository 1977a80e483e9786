/*
 * Computes a MACD histogram at the tick n bars back. On every call it runs the fast, slow and
 * signal exponential averages of the close from scratch over a fixed window, then returns the MACD
 * line minus its signal.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class MacdHistogram extends BaseIndicator {


    public MacdHistogram() {
    }

    @Override
    public String getCode() {
        return "MACDH";
    }


    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("PeriodeCt", ParamType.INT);
        p2.setKey("PeriodeCt");
        p2.setMinimum(1);
        p2.setNumber(12);

        Parameter p3 = new Parameter("PeriodeLt", ParamType.INT);
        p3.setKey("PeriodeLt");
        p3.setMinimum(1);
        p3.setNumber(26);

        Parameter p4 = new Parameter("PeriodeTr", ParamType.INT);
        p4.setKey("PeriodeTr");
        p4.setMinimum(1);
        p4.setNumber(9);


        return new Parameter[]{p1, p2, p3, p4};
    }

    @Override
    public double evaluate(int index, Parametres params) {
        int n = params.getInt("n");
        int cpt = params.getInt("PeriodeCt");
        int cplt = params.getInt("PeriodeLt");
        int ctr = params.getInt("PeriodeTr");
        return computeMacdHistogram(n, cpt, cplt, ctr);

    }


    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat gr = new GraphIndicatorFormat();
        gr.setThickness(1);
        return gr;
    }


    private double computeMacdHistogram(int temps, int cpt, int cplt, int ctr) {

        Tick stick = tickAccess().getTick(temps);
        if (stick == null) return undefined(temps);

        double ema1, ema2, signal;
        double coeff1, coeff2, coeff3;

        double result = 0.;


        // Warm-up window: the defaults 12, 26 and 9 give max(5 * 47, 250) = 250 bars before temps,
        // which lets the averages seeded at zero settle.
        int maitre = Math.max(5 * (cpt + cplt + ctr), 250);


        // Smoothing factors are 2 / (period + 1); period 12 gives about 0.154.
        coeff1 = 2. / (cpt + 1);
        coeff2 = 2. / (cplt + 1);
        coeff3 = 2. / (ctr + 1);

        //initialisation ema et signal
        ema1 = 0.;
        ema2 = 0.;
        signal = 0.;

        // calcul du macd et signal
        for (int i = temps + maitre; i >= temps; i--) {
            Tick tick = tickAccess().getTick(i);
            if (tick == null) continue;
            ema1 = coeff1 * tick.getClose() + (1 - coeff1) * ema1;
            ema2 = coeff2 * tick.getClose() + (1 - coeff2) * ema2;
            // The signal averages the current MACD line, so it must follow both ema updates.
            signal = coeff3 * (ema1 - ema2) + (1 - coeff3) * signal;
        }

        // Fast 10.5, slow 10.2 and signal 0.2 give a histogram of 0.1.
        result = ema1 - ema2 - signal;


        return result;

    }


}
