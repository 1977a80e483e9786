/*
 * Base for sequences that supplies the name and description accessors of the sequence interface.
 * Subclasses implement the cursor methods: reset, value, advance, hasNext and size.
 */
package com.garverel.axialfinance.trading.indicatortools;

public abstract class AbstractSequence<T> implements IndicatorSequence<T> {
    
    protected String name;
    protected String description;
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
}
