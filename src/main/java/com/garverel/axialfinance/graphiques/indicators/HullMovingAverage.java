package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.commun.indicators.Series;

/**
 * Hull moving average: a weighted average over the square root of Periode of twice the weighted
 * average over Periode/2 less the weighted average over Periode.
 */
public class HullMovingAverage extends MovingAverageIndicator {

    public HullMovingAverage() {
        this.code = "HMA";
    }

    @Override
    protected Series createAverage(int priceField, int period) {
        // The whole computation lives in the HULL calculator; only this type sets it apart from
        // other moving averages.
        return createAverageCalculator(MovingAverageType.HULL, priceField, period);
    }
}
