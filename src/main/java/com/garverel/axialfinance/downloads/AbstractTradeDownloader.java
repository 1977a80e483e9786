package com.garverel.axialfinance.downloads;

import com.garverel.quotes.Trade;
import com.garverel.quotes.provider.TradeProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p>
 * Classe de base pour les téléchargeurs de transactions (clé de configuration histo.trade).
 * </p>
 */
public abstract class AbstractTradeDownloader {

	protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Fournit le fournisseur de transactions de la valeur, ou null si aucun abonnement n'en donne.
	 */
	public abstract TradeProvider getProvider(Stock stock);

	/**
	 * Retourne les transactions des journées données, dans l'ordre chronologique ; au-delà de max
	 * transactions, seules les plus récentes sont gardées.
	 */
	public List<Trade> getTradesByDates(Stock stock, List<Date> dates, int max) throws IOException {
		final long t0 = System.currentTimeMillis();
		List<Trade> trades = new ArrayList<>();
		TradeProvider provider = getProvider(stock);
		// A missing provider yields an empty list, not an exception.
		if (provider == null) {
			logger.info("Pas de fournisseur de transactions pour " + stock.getName());
			return trades;
		}
		// A date listed twice adds its trades twice.
		for (Date date : dates)
			trades.addAll(provider.getTrades(stock, date));
		// Uses Trade's natural order, which the contract above expects to be chronological.
		Collections.sort(trades);
		// Keeps the newest max. For example, 120 trades with max 100 keep indices 20 to 119. The
		// copy detaches the result from the full list. max must not be negative.
		if (trades.size() > max)
			trades = new ArrayList<>(trades.subList(trades.size() - max, trades.size()));
		logger.info("Transactions disponibles " + stock.getName() + " : " + trades.size() + " en " + (System.currentTimeMillis() - t0) + " msec");
		return trades;
	}
}
