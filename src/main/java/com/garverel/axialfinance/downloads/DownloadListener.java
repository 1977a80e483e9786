package com.garverel.axialfinance.downloads;

import com.garverel.webaxial.model.Abonnement;

/**
 * Observe le téléchargement
 */
public interface DownloadListener {
	/** Début du téléchargement */
	void onStarted(Object source, Abonnement subscription);
	/** Fin d'un téléchargement */
	void onDownloaded(Object source, Abonnement subscription);
	/** Echec du téléchargement */
	void onFailed(Object source, Abonnement subscription);
	/** Nombre total de valeurs à télécharger */
	void onTotal(int totalStocks);
	/** Mise à jour de la progression, pour les téléchargements d'un nombre connu de valeurs */
	void onProgress(int downloadedStocks, int totalStocks);
	/** Téléchargement terminé */
	void onFinished();
	/** Messages destinés à l'utilisateur */
	void onMessage(boolean show, String message);
}
