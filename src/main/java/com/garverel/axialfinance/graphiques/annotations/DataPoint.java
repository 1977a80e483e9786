/*
 * Keeps the caller's Number alongside the double the value annotation stores, so getNumber returns
 * the original object.
 */
package com.garverel.axialfinance.graphiques.annotations;

public class DataPoint extends ValueAnnotation {
	private Number number;
	public DataPoint(Number number, String label, AnnotationAnchor textAnchor, AnnotationAnchor rotationAnchor, double rotationAngle) {
		// A null number fails here before any field is set.
		super(number.doubleValue(), label, textAnchor, rotationAnchor, rotationAngle);
		this.number = number;
	}
	
	public Number getNumber() {
		return number;
	}
}
