/*
 * Computes cumulative on-balance volume. Each tick adds its volume when its close is above the
 * previous tick's close, subtracts it when below, and leaves the total unchanged when equal.
 * Totals are stored per tick date in a map held in the shared context under the indicator code.
 * Each tick therefore builds on the total stored for the previous tick, and it starts from 0 if
 * that tick was never evaluated.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Indicateur de forme basé sur le volume (volume * signe(lastClose - prevClose)), cumulé.
 */
public class OnBalanceVolume extends BaseIndicator {

    /** {@inheritDoc} */
    @Override
    public String getCode() {
        return "OBV";
    }

    /** {@inheritDoc} */
    @Override
    public int getType() {
        return 2;
    }

    /** {@inheritDoc} */
    @Override
    public Parameter[] getArrayParams() {

        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);

        return new Parameter[] { n };
    }

    /** {@inheritDoc} */
    @Override
    public double evaluate(int i, Parametres prm) {

        int n = prm.getInt("n");
        if (tickAccess().getTick(n) == null) {
            return undefined(i);
        }

        try {
            return accumulateVolume(n);
        } catch (Exception ex) {
            return undefinedWithCause(i, ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    private double accumulateVolume(int n) {

        // The map is created and registered on first use, then reused by later calls on the same
        // context.
        Map cache = context().getCache(getCode());
        if (cache == null) {
            cache = new HashMap();
            context().addCache(getCode(), cache);
        }

        Tick tick = tickAccess().getTick(n);
        // n+1 is the previous tick. At the oldest tick it is null, and the resulting exception
        // ends up in undefinedWithCause.
        Tick prevTick = tickAccess().getTick(n + 1);
        double signDelta = tick.getClose() - prevTick.getClose();
        // Example: a stored total of 5000 and a close rising from 10 to 10.5 on volume 300 give
        // 5300, which is stored under this tick's date.
        double value = cachedValue(cache, prevTick.getDate());
        if (signDelta > 0) {
            value += tick.getVolume();
        } else if (signDelta < 0) {
            value -= tick.getVolume();
        }
        cache.put(tick.getDate(), value);
        return value;
    }

    private double cachedValue(Map cache, Date d) {

        Object obj = cache.get(d);
        if (obj != null) {
            return (Double) obj;
        } else {
            return 0;
        }
    }

}
