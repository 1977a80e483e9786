/*
 * Measures a price trend as a percentage: computeReturn fits a linear regression to length ticks
 * from the lookup and scales the negated slope by a close price. isValid reports whether the
 * latest call found every tick, and it is false before any call.
 */
package com.garverel.axialfinance.trading.indicatortools;

import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.LinearRegression;

public class PerformanceCalculator {
    
    private int length;
    private TickLookup ticks;
    private boolean valid;
    private int priceField;
    private int offset;
    
    public static final int PRICE_CLOSE = 0;
    public static final int PRICE_HIGH = 1;
    public static final int PRICE_LOW = 2;
    public static final int PRICE_MEDIAN = 3;
    
    public PerformanceCalculator(int offset, int length, int priceField, TickLookup ticks) {
        this.offset = offset;
        this.length = length;
        this.priceField = priceField;
        this.ticks = ticks;
    }
    
    // negated regression slope over the window, as a percentage of the close at index + offset
    public double computeReturn(int index) {
        valid = true;
        LinearRegression regression = new LinearRegression();
        // The window covers index+offset through index+offset+length-1, so index 5, offset 0 and
        // length 3 read ticks 5, 6 and 7 at x positions 6, 7 and 8.
        for (int t = index + offset; t <= index + offset + length - 1; t++) {
            Tick tick = ticks.tickFromEnd(t);
            if (tick == null) {
                // A single missing tick voids the whole result: valid turns false and 0.0 is
                // returned.
                valid = false;
                return 0.0;
            }
            regression.add(t + 1, getPrice(tick));
        }
        double slope = -regression.slope();
        Tick tick = ticks.tickFromEnd(index + offset);
        double ret = 0.0;
        if (tick != null) {
            ret = 100 * slope / ticks.tickFromEnd(index + offset).getClose();
        }
        return ret;
    }
    
    private double getPrice(Tick tick) {
        switch (priceField) {
            case PRICE_CLOSE:
                return tick.getClose();
            case PRICE_HIGH:
                return tick.getHigh();
            case PRICE_LOW:
                return tick.getLow();
            case PRICE_MEDIAN:
                return (tick.getHigh() + tick.getLow()) / 2.0;
            default:
                // An unknown price field feeds zeros into the regression.
                return 0.0;
        }
    }
    
    public boolean isValid() {
        return valid;
    }
    
}
