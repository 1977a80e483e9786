/*
 * Cursor contract for stepped value sequences: reset to the start, read the current value,
 * advance, test for a further step, and report the count.
 */
package com.garverel.axialfinance.trading.indicatortools;

public interface IndicatorSequence<T> {
    
    public static final int KIND_SINGLE = 1;
    public static final int KIND_PAIR = 2;
    
    public String getName();
    
    public String getDescription();
    
    public void reset();
    
    public T getValue();
    
    public void advance();
    
    public boolean hasNext();
    
    public int size();
    
}
