/*
 * Serves tick-file quotes for stocks identified by ISIN. The licence code is read from the stored
 * license once, in the constructor. Each request is checked for an ISIN before it is passed to the
 * parent stream provider.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.garverel.TickFileStreamQuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Date;

/**
 * Flux de fichiers de ticks du serveur interne, où les valeurs sont identifiées par leur ISIN.
 */
class TickFileIsinQuoteProvider extends TickFileStreamQuoteProvider {

	TickFileIsinQuoteProvider() {
		// The code is copied at construction, so a license stored later is not seen by this
		// instance.
		setLicence(LicenseStore.getInstance().readLicense().getCode());
	}

	@Override
	public QuoteIterator getQuotes(Stock stock, Date debut, Date fin, int type) throws IOException {
		// The check comes before super.getQuotes, so a stock without an ISIN fails with
		// IllegalArgumentException and the parent is never called.
		if (stock.getIsin() == null)
			throw new IllegalArgumentException("La valeur '" + stock.getName() + "' n'a pas d'ISIN");
		return super.getQuotes(stock, debut, fin, type);
	}
}
