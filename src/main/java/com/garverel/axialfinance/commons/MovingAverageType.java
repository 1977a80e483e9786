/*
 * Lists moving-average kinds, each with a display label, some resolved through the localized
 * message lookup when the enum initializes.
 */
package com.garverel.axialfinance.commons;

import com.garverel.commun.i18n.Messages;

public enum MovingAverageType {
		ARITH("Arith"),
		EXPON("Exponent"),
		WEIGHT(Messages.getLocalizedString("word.weighted")),
		VARIA("Variable"),
		TRIANG(Messages.getLocalizedString("word.triangular")),
		VOLADJ(Messages.getLocalizedString("lib.voladjust")),
	    SMOMAV("Smoothed"),
	    ZLMME("Zero Lag"),
	    HULL("Hull"),
	    ENDPOINT("Endpoint");
		
		/**
		 * Display order differs from declaration order (ENDPOINT precedes ZLMME and HULL), so a
		 * position here is not an ordinal.
		 */
		public static MovingAverageType[] displayOrder = { 
				ARITH, EXPON, WEIGHT, VARIA, TRIANG, VOLADJ, SMOMAV, ENDPOINT, ZLMME, HULL };
		
		private final String label;
		MovingAverageType(String label) {
			this.label = label;
		}

		public int getIndex() {
			return ordinal();
		}
		
		public String getLabel() {
			return label;
		}
		
		/**
		 * Negative or too large indexes fall back to ARITH instead of throwing.
		 */
		public static MovingAverageType fromIndex(int index) {
			if (index >= 0 && index < values().length) {
				return values()[index];
			}
			else {
				return MovingAverageType.ARITH;
			}
		}
}
