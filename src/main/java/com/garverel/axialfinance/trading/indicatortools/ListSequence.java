/*
 * Sequence over a fixed list, walked by index from zero. Equality and hashing use only the name,
 * so two instances with the same name compare equal whatever their items.
 */
package com.garverel.axialfinance.trading.indicatortools;

import java.util.List;
import java.util.Objects;

public class ListSequence<T> extends AbstractSequence<T> {
    
    private List<T> items;
    private int index;
    
    @Override
    public void reset() {
        index = 0;
    }
    
    @Override
    public T getValue() {
        return items.get(index);
    }
    
    @Override
    public void advance() {
        index++;
    }
    
    @Override
    public boolean hasNext() {
        // True while index is before the last element: for three items it holds at 0 and 1, and an
        // empty list never reports a step.
        return index < items.size() - 1;
    }
    
    @Override
    public int size() {
        return items.size();
    }
    
    public List<T> getItems() {
        return items;
    }
    
    public void setItems(List<T> items) {
        this.items = items;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListSequence)) {
            return false;
        }
        ListSequence other = (ListSequence) o;
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
    
}
