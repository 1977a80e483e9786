package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.ForkedQuoteProvider;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.quotes.provider.garverel.GarveRelQuoteProvider;
import com.garverel.quotes.provider.garverel.TickFileStreamQuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Date;

/**
 * Fournisseur de cours supportant les instruments roulant.
 */
public class RollingQuoteProvider implements QuoteProvider {
	private static final String ENDPOINT = "https://quotes.provider.example/rolling/quotes";
	/** Fournit les cours intraday : flux fourni complété du flux roulant */
	private QuoteProvider forkedProvider;
	/** Fournit les cours de fin de journée */
	private GarveRelQuoteProvider arianeProvider;
	
	/**
	 * Crée un fournisseur de cours supportant les instruments roulant
	 * @param wrappedProvider Fournisseur du flux "classique"
	 */
	public RollingQuoteProvider(QuoteProvider wrappedProvider) {
		// Both providers use the same endpoint and license key, which is read once for each
		// provider.
		TickFileStreamQuoteProvider endOfDayProvider = new TickFileStreamQuoteProvider();
		endOfDayProvider.setEndpoint(ENDPOINT);
		endOfDayProvider.setLicence(LicenseStore.getInstance().readLicense().getCode());
		// Intraday quotes combine the wrapped feed with the tick-file stream; end-of-day quotes
		// bypass the wrapped provider entirely.
		forkedProvider = new ForkedQuoteProvider(wrappedProvider, endOfDayProvider);
		
		arianeProvider = new GarveRelQuoteProvider();
		arianeProvider.setEndpoint(ENDPOINT);
		arianeProvider.setLicence(LicenseStore.getInstance().readLicense().getCode());
	}

	/**
	 * Charge les cours de fin de journée
	 */
	@Override
	public QuoteIterator getEndOfDayQuotes(Stock stock, Date start, Date end) throws IOException {
		return arianeProvider.getEndOfDayQuotes(stock, start, end);
	}

	@Override
	public QuoteIterator getIntradayQuotes(Stock stock, Date start, Date end) throws IOException {
		return forkedProvider.getIntradayQuotes(stock, start, end);
	}
}
