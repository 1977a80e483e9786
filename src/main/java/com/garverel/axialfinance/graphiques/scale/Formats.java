package com.garverel.axialfinance.graphiques.scale;

/**
 * Source des pas de graduation possibles.
 */
public interface Formats {

	/** Le plus petit pas au moins égal à la taille donnée (le plus grand pas s'il n'y en a pas). */
	FormatEntry getCeilingUnit(double size);
}
