/*
 * Arithmetic range of doubles from start to end by step, read through the sequence cursor. Setters
 * configure it, and reset must run before the first value is read, since current otherwise stays
 * at zero.
 */
package com.garverel.axialfinance.trading.indicatortools;

import java.util.Objects;

public class NumericRange extends AbstractSequence<Double> {
    
    private double start;
    private double end;
    private double step;
    private double current;
    
    @Override
    public void reset() {
        current = start;
    }
    
    @Override
    public Double getValue() {
        return current;
    }
    
    @Override
    public void advance() {
        current += step;
    }
    
    @Override
    public boolean hasNext() {
        // A step is allowed only if the next value stays within end, so end itself is reached when
        // it lies on the grid.
        return current + step <= end;
    }
    
    @Override
    public int size() {
        // Counts grid points including start: start 1, end 2 and step 0.25 give 1 + floor(4) = 5
        // values (1, 1.25, 1.5, 1.75, 2).
        return 1 + (int) Math.floor((end - start) / step);
    }
    
    public double getStart() {
        return start;
    }
    
    public void setStart(double start) {
        this.start = start;
    }
    
    public double getEnd() {
        return end;
    }
    
    public void setEnd(double end) {
        this.end = end;
    }
    
    public double getStep() {
        return step;
    }
    
    public void setStep(double step) {
        this.step = step;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NumericRange)) {
            return false;
        }
        NumericRange other = (NumericRange) o;
        if (end != other.end) {
            return false;
        }
        if (start != other.start) {
            return false;
        }
        if (step != other.step) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Each double's 64 bits are folded to 32 by xoring the high half into the low, since >>>
        // binds tighter than ^; current is left out, matching equals.
        int h = (int) (Double.doubleToLongBits(start) ^ Double.doubleToLongBits(start) >>> 32);
        h = 29 * h + (int) (Double.doubleToLongBits(end) ^ Double.doubleToLongBits(end) >>> 32);
        h = 29 * h + (int) (Double.doubleToLongBits(step) ^ Double.doubleToLongBits(step) >>> 32);
        h = 29 * h + (name != null ? name.hashCode() : 0);
        return h;
    }
    
}
