/*
 * Measures how an exponential average of the high-low range swings around its own exponential
 * average. Each call builds a chain of series: the range of each tick, an EMA of it, an EMA of
 * that EMA, the ratio of the first EMA to the second, a simple average of that ratio over Periode,
 * and that average minus 1, read at tick n. Missing ticks give NaN ranges rather than errors.
 * Other exceptions from the chain become undefined values.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;

/**
 * Indicateur d'oscillation par rapport à sa moyenne.
 */
public class MasiIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "MASI";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p_n = new Parameter("n", ParamType.INT);
        p_n.setKey("n");
        p_n.setMinimum(0);
        p_n.setNumber(0);

        Parameter p_periode = new Parameter("Periode", ParamType.INT);
        p_periode.setKey("Periode");
        p_periode.setMinimum(1);
        p_periode.setNumber(25);

        Parameter p_periode_ema = new Parameter("PeriodeEMA", ParamType.INT);
        p_periode_ema.setKey("PeriodeEMA");
        p_periode_ema.setMinimum(1);
        p_periode_ema.setNumber(9);

        return new Parameter[]{p_n, p_periode, p_periode_ema};
    }

    @Override
    public double evaluate(int p_indice, Parametres p_parametres) {
        int l_n = p_parametres.getInt("n");
        int l_periode = p_parametres.getInt("Periode");
        int l_periode_ema = p_parametres.getInt("PeriodeEMA");;

        if (this.tickAccess().getTick(l_n) == null) {
            return undefined(p_indice);
        } else {
            // The whole chain is created anew on every call, so nothing computed here carries over
            // to the next evaluation.
            CachedSeries hl = new CachedSeries((i) -> {
                Tick tick = this.tickAccess().getTick(i);
                return tick == null ? Double.NaN : (tick.getHigh() - tick.getLow());
            });

            CachedSeries emaH_L = new CachedSeries(new com.garverel.commun.indicators.averages.ExponentialWindowAverage(hl, l_periode_ema, l_periode_ema).setForward());

            AbstractIndicator emaH_L2 = new com.garverel.commun.indicators.averages.ExponentialWindowAverage(emaH_L, l_periode_ema, l_periode_ema).setForward();

            // emaH_L feeds the numerator directly and, through emaH_L2, the denominator as well.
            CachedSeries emaEmaHL_emaHLDiv = new CachedSeries(i -> {
                return emaH_L.valueAt(i) / emaH_L2.valueAt(i);
            });

            AbstractIndicator msi = new com.garverel.commun.indicators.averages.SimpleMovingAverage(emaEmaHL_emaHLDiv, l_periode).setForward();

            // A ratio averaging 1.05 over the period gives 0.05, and a range EMA equal to its own
            // average gives 0.
            Series masi = i -> (msi.valueAt(i) - 1);
            
            try {
                return masi.valueAt(l_n);
            } catch (Exception e) {
                return undefinedWithCause(p_indice, e);
            }
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

}
