/*
 * Static helpers that map the LineStyle dash constants to indexes 0 to 8 and back, and copy arrays
 * of line styles one element at a time.
 */
package com.garverel.axialfinance.graphiques.commons;

public class DashUtils {

	public static LineStyle[] copyStyles(LineStyle[] styles) {
		LineStyle[] copies = new LineStyle[styles.length];
		for (int i = 0; i < styles.length; i++) {
			copies[i] = new LineStyle(styles[i]);
		}
		return copies;
	}
	
	public static int indexOfDash(float[] dash) {
		// Arrays are compared by reference, so only the shared LineStyle arrays match. A separate
		// array with the same content returns 0, and so does DASH0.
		if (dash == LineStyle.DASH1) {
			return 1;
		} else if (dash == LineStyle.DASH2) {
			return 2;
		} else if (dash == LineStyle.DASH3) {
			return 3;
		} else if (dash == LineStyle.DASH4) {
			return 4;
		} else if (dash == LineStyle.DASH5) {
			return 5;
		} else if (dash == LineStyle.DASH6) {
			return 6;
		} else if (dash == LineStyle.DASH7) {
			return 7;
		} else if (dash == LineStyle.DASH8) {
			return 8;
		} else {
			return 0;
		}
	}
	
	/**
	 * Inverse of indexOfDash: index 3 gives DASH3, which maps back to 3. Indexes outside 0 to 8
	 * yield DASH0.
	 */
	public static float[] dashForIndex(int index) {
		switch (index) {
			case 0: return LineStyle.DASH0;
			case 1: return LineStyle.DASH1;
			case 2: return LineStyle.DASH2;
			case 3: return LineStyle.DASH3;
			case 4: return LineStyle.DASH4;
			case 5: return LineStyle.DASH5;
			case 6: return LineStyle.DASH6;
			case 7: return LineStyle.DASH7;
			case 8: return LineStyle.DASH8;
			default: return LineStyle.DASH0;
		}
	}
}
