/*
 * Pairs a sequence with a named current value and renders that value as an English-formatted
 * number.
 */
package com.garverel.axialfinance.trading.indicatortools;

import com.garverel.axialfinance.commons.NumberParser;

import java.text.NumberFormat;
import java.util.Locale;

public class SequenceParameter<T> {
    
    private IndicatorSequence<T> sequence;
    private String name;
    private Object value;
    
    public SequenceParameter(IndicatorSequence<T> sequence) {
        this.sequence = sequence;
    }
    
    public IndicatorSequence<T> getSequence() {
        return sequence;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public Object getValue() {
        return value;
    }
    
    public void setValue(Object value) {
        this.value = value;
    }
    
    public String getFormattedValue() {
        // value must be non-null. Its text is parsed back to a double, so 1234.5678 prints as
        // 1,234.568, with grouping and at most three fraction digits.
        return NumberFormat.getInstance(Locale.ENGLISH).format(NumberParser.parseDouble(value.toString()));
    }
    
}
