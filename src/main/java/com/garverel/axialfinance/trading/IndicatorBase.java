/*
 * Abstract base for an indicator's common settings: a period fixed at construction, a price source
 * that defaults to CLOSE, and shift, lookback, step and offset values. The display queries return
 * fixed defaults (not an overlay, not bounded, name "?"), which subclasses can override.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public abstract class IndicatorBase {
    protected int period;

    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;

    protected int step = 1;
    protected PriceField source = PriceField.CLOSE;
    protected Indicateur indicator;
    protected Strategy2 trade;
    protected String name;
    protected int shift = 0;
    protected int lookback = 1;
    protected int offset = 0;
    protected double value;

    /**
     * The period is set only here and has no setter, so it stays fixed for the life of the object.
     */
    protected IndicatorBase(int length) {
        this.period = length;
    }

    public int getPeriod() {
        return this.period;
    }


    public PriceField getSource() {
        return this.source;
    }

    public void setSource(PriceField source) {
        this.source = source;
    }

    public Strategy2 getTrade() {
        return this.trade;
    }

    public int getShift() {
        return this.shift;
    }

    public void setShift(int shift) {
        this.shift = shift;
    }

    public int getLookback() {
        return this.lookback;
    }

    /**
     * Returns false unless a subclass overrides it; the same holds for isBounded.
     */
    public boolean isOverlay() {
        return false;
    }

    public boolean isBounded() {
        return false;
    }

    public String getDisplayName() {
        return "?";
    }
}
