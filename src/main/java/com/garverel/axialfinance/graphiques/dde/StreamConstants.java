/*
 * Holds type bounds 1 to 13 and one shared, mutable, static counter.
 */
package com.garverel.axialfinance.graphiques.dde;

class StreamConstants {
    public static final int MIN_TYPE = 1;
    public static final int MAX_TYPE = 13;

    public static int counter = 0;
}
