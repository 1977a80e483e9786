package com.garverel.axialfinance.graphiques.annotations;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Typesafe enumeration of resize modes. Equality and hash code depend only on the label.
 */
public final class ResizeMode implements Serializable {
	private static final long serialVersionUID = -6097408511380545010L;

	/**
     * Don't resize the annotation.
     */
    public static final ResizeMode NO_CHANGE = new ResizeMode("NO_CHANGE");
    
    /**
     * Expand the annotation.
     */
    public static final ResizeMode EXPAND = new ResizeMode("EXPAND");
    
    /**
     * Contract the annotation.
     */
    public static final ResizeMode CONTRACT = new ResizeMode("CONTRACT");
    
    /** The label. */
    private String label;

    /**
     * Creates a new instance of ResizeMode.
     * 
     * @param label  the label.
     */
    private ResizeMode(String label) {
        this.label = label;
    }

    /**
     * Returns a string representing the object.
     *
     * @return The string
     */
    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Returns true if this object is equal to the specified object, and false
     * otherwise.
     *
     * @param other the other object
     *
     * @return <code>true</code> or <code>false</code>
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResizeMode)) {
            return false;
        }
        ResizeMode s = (ResizeMode) other;
        // Compares labels rather than identity, so a deserialized copy equals its constant before
        // readResolve swaps it.
        if (!this.label.equals(s.label)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns a hash code for this object.
     */
    @Override
    public int hashCode() {
        return this.label.hashCode();
    }
    
    /**
     * Ensures that serialization returns the unique instances.
     *
     * @return The object.
     *
     * @throws ObjectStreamException if there is a problem.
     */
    private Object readResolve() throws ObjectStreamException {
        // Maps a deserialized copy back to the shared constant, so comparisons with == keep
        // working after serialization. A label matching no constant resolves to null.
        if (equals(NO_CHANGE)) {
            return NO_CHANGE;
        }
        if (equals(EXPAND)) {
            return EXPAND;
        }
        if (equals(CONTRACT)) {
            return CONTRACT;
        }
        return null;
    }
}
