/*
 * Holds a strategy's general sizing and limit settings as a mutable bean, which
 * StrategyDescription reads to print its general section. mode selects which one of cashLimit,
 * priceLimit or lotSize is shown. The time limit and the loss limit each have a flag that says
 * whether the limit is in use.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public class StrategyModalities {

    /**
     * Values for mode; setMode accepts any int without checking it against these, and MODE_OTHER
     * has no matching amount field.
     */
    public static final int MODE_PERCENT = 0;
    public static final int MODE_FX = 1;
    public static final int MODE_CTR = 2;
    public static final int MODE_OTHER = 3;

    /**
     * With the defaults, mode is MODE_CTR and cashLimit is 10000, so a new instance is described
     * with a cash limit of 10000.
     */
    private int mode = MODE_CTR;
    private double cashLimit = 10000;
    private double priceLimit = 10000;
    private int lotSize = 100;

    /**
     * timeLimit is used only while useTimeLimit is true, which is the default.
     */
    private int timeLimit = 10;
    private boolean useTimeLimit = true;

    /**
     * lossLimit defaults to 0 and is off by default; it is shown only once useLossLimit is set to
     * true.
     */
    private int lossLimit;
    private boolean useLossLimit = false;

    private Indicateur indicator;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public double getCashLimit() {
        return cashLimit;
    }

    public void setCashLimit(double cashLimit) {
        this.cashLimit = cashLimit;
    }

    public double getPriceLimit() {
        return priceLimit;
    }

    public void setPriceLimit(double priceLimit) {
        this.priceLimit = priceLimit;
    }

    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean isUseTimeLimit() {
        return useTimeLimit;
    }

    public void setUseTimeLimit(boolean useTimeLimit) {
        this.useTimeLimit = useTimeLimit;
    }

    /**
     * Always returns false, whatever was last passed to setDisabled.
     */
    public boolean isDisabled() {
        return false;
    }

    public void setDisabled(boolean disabled) {
        // the disabled state is not stored
    }

    public int getLossLimit() {
        return lossLimit;
    }

    public void setLossLimit(int lossLimit) {
        this.lossLimit = lossLimit;
    }

    public boolean isUseLossLimit() {
        return useLossLimit;
    }

    public void setUseLossLimit(boolean useLossLimit) {
        this.useLossLimit = useLossLimit;
    }

    public Indicateur getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicateur indicator) {
        this.indicator = indicator;
    }
}
