package com.garverel.axialfinance.graphiques.scale;

/**
 * Sens de tracé d'une échelle de valeurs.
 */
public enum ScaleUnit {
	/** Échelle verticale : les valeurs croissent vers le haut. */
	DEFAULT
}
