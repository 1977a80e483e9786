package com.garverel.axialfinance.graphiques.annotations;

import org.apache.commons.lang.ObjectUtils;

/**
 * An abstract class that contains the requirement for a text anchor.
 */
public abstract class TextAnnotation implements Cloneable {
    
    /** The text for the annotation. */
    private String text;
    
    /** The text anchor position. */
    private AnnotationAnchor textAnchor;
    
    /** The rotation anchor position. */
    private AnnotationAnchor rotationAnchor;
    
    /** The rotation angle (in radians). */
    private double rotationAngle;
    
    /**
     * Creates a new annotation.
     * 
     * @param text  the text (<code>null</code> permitted).
     * @param textAnchor  the text anchor (<code>null</code> not permitted).
     * @param rotationAnchor  the rotation anchor (<code>null</code> not 
     *     permitted).
     * @param rotationAngle  the rotation angle (in radians).
     */
    public TextAnnotation(String text, AnnotationAnchor textAnchor, AnnotationAnchor rotationAnchor, double rotationAngle) {
        // Both anchors are checked here, so their getters never return null. The text alone may be
        // null.
        if (textAnchor == null) {
            throw new IllegalArgumentException("Null 'textAnchor' argument.");
        }
        if (rotationAnchor == null) {
            throw new IllegalArgumentException(
                "Null 'rotationAnchor' argument.");
        }
        this.text = text;
        this.textAnchor = textAnchor;
        this.rotationAnchor = rotationAnchor;
        this.rotationAngle = rotationAngle;
    }
    
    /**
     * Returns the text for the annotation.
     * 
     * @return The text (possibly <code>null</code>).
     */
    public String getText() {
        return this.text;
    }
    
    /**
     * Returns the text anchor.
     * 
     * @return The text anchor (never <code>null</code>).
     */
    public AnnotationAnchor getTextAnchor() {
        return this.textAnchor;
    }
    
    /**
     * Returns the rotation anchor.  This controls the point about which the
     * annotation text is rotated.
     * 
     * @return The rotation anchor (never <code>null</code>).
     */
    public AnnotationAnchor getRotationAnchor() {
        return this.rotationAnchor;
    }
    
    /**
     * Returns the rotation angle for the text (in radians).
     * 
     * @return The rotation angle.
     */
    public double getRotationAngle() {
        return this.rotationAngle;
    }
    
    /**
     * Tests the annotation for equality with an arbitrary object.  The text,
     * anchor settings and rotation angle are tested.
     * 
     * @param obj  the object to test against (<code>null</code> permitted).
     * 
     * @return A boolean.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TextAnnotation) {
            TextAnnotation that = (TextAnnotation) obj;
            // ObjectUtils.equals is null-safe, so two annotations with null text compare equal.
            if (!ObjectUtils.equals(this.text, that.text)) {
                return false;
            }
            if (!ObjectUtils.equals(this.textAnchor, that.textAnchor)) {
                return false;
            }
            if (!ObjectUtils.equals(
                    this.rotationAnchor, that.rotationAnchor
            )) {
                return false;
            }
            // Compared with !=, so a NaN angle never matches, and 0.0 matches -0.0.
            if (this.rotationAngle != that.rotationAngle) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns a hash code for the annotation, consistent with the
     * {@link #equals(Object)} method.
     * 
     * @return A hash code.
     */
    @Override
    public int hashCode() {
        int result = 193;
        result = 37 * result + (this.text != null ? this.text.hashCode() : 0);
        result = 37 * result + this.textAnchor.hashCode();
        result = 37 * result + this.rotationAnchor.hashCode();
        // 0.0 and -0.0 compare equal, so both map to the same bits.
        long temp = this.rotationAngle == 0.0 ? 0L
                : Double.doubleToLongBits(this.rotationAngle);
        result = 37 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    
    /**
     * Returns a clone of the annotation.
     *
     * @return A clone.
     * 
     * @throws CloneNotSupportedException if cloning is not supported.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy. The text and anchor references are shared with the original.
        return super.clone();
    }
    
    /**
     * Returns a string representing the annotation.
     * 
     * @return The string.
     */
    @Override
    public String toString() {
        // Returns the raw text, which may be null.
        return this.text;
    }
}
