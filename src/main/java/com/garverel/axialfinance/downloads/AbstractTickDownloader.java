package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.commons.Tick;
import com.garverel.quotes.filter.QuoteFilter;
import com.garverel.quotes.iterator.FilterQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.quotes.iterator.TimeZoneShiftQuoteIterator;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Classe de base pour les téléchargeurs de cours EOD.
 * </p>
 */
public abstract class AbstractTickDownloader {

	/**
	 * Named after the concrete subclass.
	 */
	protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Retourne les cours de clôture d'un instrument.
	 * 
	 * @param stock
	 *            l'instrument à télécharger.
	 * @param start
	 *            la date de début
	 * @param end
	 *            la date de fin
	 * @return la série des cours.
	 */
	public List<Tick> getTicks(Stock stock, Date start, Date end) throws IOException {
		// Failures are logged and leave whatever ticks were copied so far, so callers get a
		// partial or empty list rather than an exception.
		final List<Tick> ticks = new ArrayList<Tick>();
		// Stays null when the provider call throws, so finally closes only an iterator that was
		// actually opened.
		QuoteIterator iterator = null;
		final long t0 = System.currentTimeMillis();
		try {

			// Both bounds are truncated to midnight UTC before the provider is queried.
			iterator = getProvider().getEndOfDayQuotes(stock, DateHelper.startOfDayIn(start, TimeZone.getTimeZone("UTC")), DateHelper.startOfDayIn(end, TimeZone.getTimeZone("UTC")));
			// Providers report their time zone by overriding usesUtcQuotes. Quotes already in UTC
			// must not be shifted a second time.
			if (!usesUtcQuotes()) {
				iterator = new TimeZoneShiftQuoteIterator(iterator, TimeZone.getDefault());
			}

			// Pour les actions, on ne garde que les cours cohérents
			iterator = new FilterQuoteIterator(iterator, (QuoteFilter & Serializable) quote -> !quote.getStock().isType(SegmentType.ACT) || quote.getStock().isType(SegmentType.ACT) && quote.isCoherent());

			// Draining the iterator pulls the quotes, so provider and filter errors surface here
			// and land in the catch below.
			QuoteIteratorUtils.copy(iterator, ticks);
			logger.info("Cours EOD disponibles " + stock.getName() + " : " + ticks.size() + " ticks en " + (System.currentTimeMillis() - t0) + " msec");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Impossible de récupérer les cours EOD de '" + stock.getName() + "'", e);
		} finally {
			// Closed in every case, including when filtering or copying throws.
			if (iterator != null)
				iterator.close();
		}
		// May be partial or empty after a failure; callers cannot tell that from "no quotes in
		// range".
		return ticks;
	}

	/**
	 * Fournit le quote provider utilisé par le téléchargeur.
	 */
	public abstract QuoteProvider getProvider();

	/**
	 * Indique si les cours du fournisseur sont déjà en UTC. Sinon ils sont
	 * décalés vers le fuseau horaire par défaut.
	 * 
	 * @return si les cours sont en UTC.
	 */
	protected boolean usesUtcQuotes() {
		// Default assumes provider quotes are not in UTC, so they are shifted to the default time
		// zone.
		return false;
	}
}
