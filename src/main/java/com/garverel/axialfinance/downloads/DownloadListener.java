package com.garverel.axialfinance.downloads;

import com.garverel.webaxial.model.Abonnement;

/**
 * Observe le téléchargement
 */
public interface DownloadListener {
	/** Abonnement utilisé pour télécharger les cours de la source (segment, valeurs) */
	void addConnectedSubscription(Object source, Abonnement subscription);
	/** Abonnement de la source qui n'est plus valide */
	void addExpiredSubscription(Object source, Abonnement subscription);
	/** Source sans abonnement ni fournisseur de cours */
	void addPendingSubscription(Object source, Abonnement subscription);
	/** Ouverture de la connexion */
	void showConnecting();
	/** Mise à jour de la progression, en pourcentage */
	void updateProgress(int progress);
	/** Nombre de valeurs téléchargées sur le total */
	void setProgressRatio(int current, int total);
	/** Téléchargement terminé, avec le message d'erreur en cas d'échec */
	void onDownloadFinished(boolean success, String message);
}
