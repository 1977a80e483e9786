package com.garverel.axialfinance.downloads;

import com.garverel.stocksmanager.model.Stock;

import java.util.List;

/**
 * Prévenu par le {@link DownloadEventBus} quand de nouveaux cours ont été chargés pour des valeurs
 * (téléchargement, import, saisie).
 */
public interface StockLoadCallback {

	/**
	 * @param source l'objet qui a chargé les cours
	 * @param stocks les valeurs dont les cours ont changé
	 */
	void onStocksLoaded(Object source, List<Stock> stocks);
}
