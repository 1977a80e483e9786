/*
 * Combines several sequences into one that walks every combination of their values, like an
 * odometer: the first sequence turns fastest and the rest form a nested composite. Callers reset,
 * then alternate advance and hasNext, and the combined count is the product of the part sizes.
 */
package com.garverel.axialfinance.trading.indicatortools;

import java.util.List;

public class CompositeSequence extends AbstractSequence {
    
    private IndicatorSequence first;
    private IndicatorSequence second;
    private List<IndicatorSequence> items;
    
    /**
     * Splits the list into a head and a tail. One item leaves second null, two items use both
     * directly, and three or more nest, so [a, b, c] becomes a plus a composite of [b, c] built on
     * a subList view of the same list.
     */
    public CompositeSequence(List<IndicatorSequence> items) {
        this.items = items;
        if (!items.isEmpty()) {
            if (items.size() == 1) {
                first = items.get(0);
            } else if (items.size() == 2) {
                first = items.get(0);
                second = items.get(1);
            } else {
                first = items.get(0);
                second = new CompositeSequence(items.subList(1, items.size()));
            }
        }
    }
    
    @Override
    public void reset() {
        if (first != null) {
            first.reset();
        }
        if (second != null) {
            second.reset();
        }
    }
    
    @Override
    public Object getValue() {
        return null;
    }
    
    @Override
    public void advance() {
        // steps the first sequence; once exhausted, resets it and steps the rest
        if (first != null && first.hasNext()) {
            first.advance();
        } else if (first != null && second != null) {
            first.reset();
            second.advance();
        }
    }
    
    @Override
    public boolean hasNext() {
        if (first == null) {
            return false;
        } else if (second == null) {
            return first.hasNext();
        } else {
            // True while either part can step, so every first-value at the final
            // second-value is reached through hasNext.
            return first.hasNext() || second.hasNext();
        }
    }
    
    @Override
    public int size() {
        if (first == null) {
            return 0;
        } else if (second == null) {
            return first.size();
        } else {
            return first.size() * second.size();
        }
    }
    
    public List<IndicatorSequence> getItems() {
        return items;
    }
    
}
