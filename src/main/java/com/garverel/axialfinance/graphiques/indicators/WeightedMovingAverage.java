package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.commun.indicators.Series;

/**
 * Linearly weighted moving average: over Periode bars the newest price weighs Periode, the oldest
 * 1.
 */
public class WeightedMovingAverage extends MovingAverageIndicator {

    public WeightedMovingAverage() {
        this.code = "WMA";
    }

    @Override
    protected Series createAverage(int priceField, int period) {
        // Only the average type differs from the other moving averages. Price field and period are
        // passed through unchanged.
        return createAverageCalculator(MovingAverageType.WEIGHT, priceField, period);
    }
}
