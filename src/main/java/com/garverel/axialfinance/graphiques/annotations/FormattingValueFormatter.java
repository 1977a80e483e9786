package com.garverel.axialfinance.graphiques.annotations;

import java.text.NumberFormat;

/**
 * A value formatter that uses a {@link NumberFormat}.
 */
public class FormattingValueFormatter extends ValueFormatter {
    
    /** The number formatter. */
    private NumberFormat formatter;
        
    /**
     * Creates a new <code>FormattingValueFormatter</code> that uses a 
     * <code>NumberFormat</code> instance retrieved via 
     * {@link NumberFormat#getNumberInstance()}.
     * 
     * @param value  the value.
     */
    public FormattingValueFormatter(double value) {
        // Uses the number format for the default locale at construction time.
        this(value, NumberFormat.getNumberInstance());
    }
        
    /**
     * Creates a new <code>FormattingValueFormatter</code>.
     * 
     * @param value  the value.
     * @param formatter  the number formatter (<code>null</code> not permitted).
     */
    public FormattingValueFormatter(double value, NumberFormat formatter) {
        super(value);
        // Rejecting null here guarantees that format() and equals() can always dereference the
        // formatter.
        if (formatter == null) {
            throw new IllegalArgumentException(
                "Null 'formatter' argument.");
        }
        this.formatter = formatter;
    }

    /**
     * Formats the specified value by passing it to the {@link NumberFormat} 
     * instance that was specified when this <code>ValueFormatter</code> 
     * instance was created.
     * 
     * @param value  the value.
     * 
     * @return The formatted value.
     */
    @Override
    public String format(double value) {
        // Formats the argument given, not the value held by the parent class.
        return this.formatter.format(value);
    }

    /**
     * Tests this <code>FormattingValueFormatter</code> for equality with an 
     * arbitrary object.  This method returns <code>true</code> if and only if:
     * <ul>
     * <li><code>obj</code> is an instance of 
     * <code>FormattingValueFormatter</code> (not 
     * <code>null</code>);</li>
     * <li>both objects have the same value;</li>
     * <li>both objects have equal <code>NumberFormat</code> instances.</li>
     * </ul>
     * 
     * @param obj  the object (<code>null</code> permitted).
     * 
     * @return <code>true</code> if this is equal to <code>obj</code> as 
     *         described above, and <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FormattingValueFormatter)) {
            return false;
        }
        // The parent ValueFormatter compares its own fields, including the value.
        if (!super.equals(obj)) {
            return false;
        }
        FormattingValueFormatter that = (FormattingValueFormatter) obj;
        // NumberFormat equality compares format settings, so separately created formatters with
        // the same settings count as equal.
        if (!this.formatter.equals(that.formatter)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns a hash code for this instance.
     * 
     * @return A hash code.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the parent hash with the formatter's hash, matching the two parts that equals
        // compares. The null branch cannot be reached, because the constructor rejects null.
        result = 29 * result + (this.formatter != null 
                                ? this.formatter.hashCode() : 0);
        return result;
    }
}
