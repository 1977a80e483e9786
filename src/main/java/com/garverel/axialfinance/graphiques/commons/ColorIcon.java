package com.garverel.axialfinance.graphiques.commons;

import java.awt.Color;

/**
 * Pastille de couleur de taille standard.
 */
public class ColorIcon extends com.garverel.axialfinance.graphiques.icons.ColorIcon {

	public ColorIcon(Color color) {
		// Every swatch gets the same fixed size, passed on to the parent icon.
		super(color, 16, 12);
	}
}
