package com.garverel.axialfinance.graphiques.annotations;

/**
 * An annotation that is associated with a (single) value.
 */
public abstract class ValueAnnotation extends TextAnnotation {

    /** The value associated with this class. */
    private double value;
    
    /**
     * Creates a new value annotation with the specified label and value.
     * 
     * @param text  the label (<code>null</code> permitted).
     * @param value  the value.
     * @param textAnchor  a code for the anchor point on the text bounding
     *     rectangle.
     * @param rotationAnchor  a code for the rotation anchor point.
     * @param rotationAngle  the rotation angle.
     */
    public ValueAnnotation(double value, String text, AnnotationAnchor textAnchor, AnnotationAnchor rotationAnchor, double rotationAngle) {
        super(text, textAnchor, rotationAnchor, rotationAngle);
        this.value = value;
    }
    
    /**
     * Returns the value associated with the annotation.
     * 
     * @return The value.
     */
    public double getValue() {
        return this.value;
    }
    
    /**
     * Tests this <code>ValueAnnotation</code> for equality with an arbitrary 
     * object.  This method returns <code>true</code> if and only if:
     * <ul>
     * <li><code>obj</code> is an instance of <code>ValueAnnotation</code>;</li>
     * <li>both objects have the same label, value, and anchors;</li>
     * <li>both objects have the same rotation angle. 
     * </ul>
     * 
     * @param obj  the object to compare (<code>null</code> permitted).
     * 
     * @return A boolean.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // super.equals checks the text, both anchors and the rotation angle, so only the value is
        // left to compare here.
        if (obj instanceof ValueAnnotation && super.equals(obj)) {
            ValueAnnotation that = (ValueAnnotation) obj;
            // Compared with !=, so a NaN value never matches another annotation, and 0.0 matches
            // -0.0.
            if (this.value != that.value) {
                return false;
            }
            // instance variables are checked in super class
            return true;
        }
        else {
            return false;
        }
    }

}
