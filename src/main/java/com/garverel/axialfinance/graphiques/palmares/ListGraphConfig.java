package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.streaming.Recap;

import java.util.List;

/**
 * Réglages d'une fenêtre qui suit une liste de valeurs (screener, palmarès) : l'écran graphique
 * désabonne ces valeurs du flux quand la fenêtre est fermée.
 */
public interface ListGraphConfig {

	/** Les valeurs suivies par la fenêtre. */
	List<Recap> getRecaps();
}
