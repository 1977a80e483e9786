package com.garverel.axialfinance.graphiques.palmares;

/**
 * Un état d'avancement de chargement
 */
public enum LoadState {
	/**
	 * Stages of loading, in order from nothing loaded to fully loaded.
	 */
	EMPTY, 		// rien
	LOADING, 	// en cours de chargement
	PRE_LOADED, // chargement partiel
	LOADED  	// chargement complet
}
