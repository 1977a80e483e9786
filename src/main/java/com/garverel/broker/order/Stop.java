/*
 * Abstract base for stop rules attached to an order, holding the stock, quantity, active flag,
 * priority, an indicator and a value that computeAmount reads either as an absolute amount or as a
 * percentage. Subclasses must supply createOrder and may override the empty update and onActivate
 * hooks. A new stop starts inactive, with priority 1 and the percent value type.
 */
package com.garverel.broker.order;

import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.logging.Logger;

public abstract class Stop implements Cloneable {
    public static final int TYPE_FIXED = 1;
    public static final int TYPE_TRAILING = 2;
    public static final int TYPE_BREAKEVEN = 3;
    public static final int TYPE_PERCENT = 4;
    public static final int TYPE_TIME = 5;
    public static final int TYPE_QUANTITY = 6;
    public static final int TYPE_CUSTOM = 7;
    protected Stock stock;
    protected int quantity;
    protected boolean active = false;
    protected int valueType = VALUE_PERCENT;
    protected double value;
    protected double referencePrice;
    protected int priority = 1;
    protected Indicateur indicator;
    protected int step;
    protected Tick lastTick;

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public int getQuantity() {
        return this.quantity;
    }

    // VALUE_ABSOLUTE returns the value as is, VALUE_PERCENT applies it as a percentage of the given price
    protected double computeAmount(double referencePrice) {
        if (this.valueType == VALUE_ABSOLUTE) {
            return this.value;
        } else if (this.valueType == VALUE_PERCENT) {
            // Uses the argument, which shadows the referencePrice field, so the field plays no
            // part: value 2 at price 50 gives 1.0.
            return referencePrice * this.value / 100.0;
        } else {
            // Any value type other than the two VALUE_ constants yields 0.
            return 0.0;
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Named after the runtime class, so each subclass logs under its own name.
     */
    protected Logger logger = Logger.getLogger(this.getClass().getName());

    public int getValueType() {
        return this.valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public double getValue() {
        return this.value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Indicateur getIndicator() {
        return this.indicator;
    }

    public void setIndicator(Indicateur indicator) {
        this.indicator = indicator;
    }

    /**
     * Empty hooks; subclasses that react to ticks or activation override them.
     */
    public void update(boolean onOpen, Tick tick, double ask) {
    }

    public void onActivate(boolean value) {
    }

    public abstract OrderState2 createOrder(boolean bull, double ask, int lotSize, Tick tick);

    public static final int VALUE_ABSOLUTE = 1;
    public static final int VALUE_PERCENT = 0;

    public double getReferencePrice() {
        return this.referencePrice;
    }

    /**
     * super.clone already copies every field shallowly, so the reassignments below repeat it;
     * stock, indicator, lastTick and logger end up shared with the original. Because Stop
     * implements Cloneable, the catch does not run.
     */
    public Object clone() {
        try {
            Stop result = (Stop) super.clone();
            result.active = this.active;
            result.priority = this.priority;
            result.valueType = this.valueType;
            result.value = this.value;
            result.referencePrice = this.referencePrice;
            result.step = this.step;
            result.stock = this.stock;
            return result;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            throw new InternalError("Impossible de cloner la classe Stop");
        }
    }
}
