package com.garverel.axialfinance.graphiques.annotations;

/**
 * The point of a text's bounding rectangle that an annotation is anchored or rotated at.
 */
public enum AnnotationAnchor {
    /**
     * Three rows from top to bottom, each listed from left to right.
     */
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    CENTER_LEFT, CENTER, CENTER_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
