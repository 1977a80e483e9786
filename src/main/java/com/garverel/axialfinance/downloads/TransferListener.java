package com.garverel.axialfinance.downloads;

/**
 * Suit l'avancement d'un transfert de données (mise à jour du référentiel).
 */
public interface TransferListener {

	/** Avancement : nombre d'éléments lus sur le total */
	void onProgress(int read, int total);

	/** Fin du transfert */
	void onDone();
}
