package com.garverel.axialfinance.graphiques.annotations;

/**
 * Turns the value of an annotation into its text.
 */
public abstract class ValueFormatter {

    /** The value. */
    private final double value;

    protected ValueFormatter(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /**
     * @param value  the value.
     * @return The formatted value.
     */
    public abstract String format(double value);

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Classes must match exactly, so formatters of different subclasses are never equal, even
        // with the same value.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, which matches
        // Double.hashCode.
        return Double.compare(value, ((ValueFormatter) obj).value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }
}
