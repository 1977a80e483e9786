package com.garverel.quotes.provider;

import com.garverel.quotes.QuoteType;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Date;

/**
 * Transmet chaque demande au fournisseur que le sélecteur choisit pour l'instrument et le type de
 * cours. Sans fournisseur choisi, aucun cours n'est renvoyé.
 */
public class CompositeQuoteProvider implements ConcurrentQuoteProvider {

	/**
	 * Protected so the batch subclass uses the same selection.
	 */
	protected final QuoteProviderSelector selector;

	public CompositeQuoteProvider(QuoteProviderSelector selector) {
		this.selector = selector;
	}

	/**
	 * Une demande à la fois, sauf si une sous-classe sait que les fournisseurs choisis en acceptent
	 * davantage.
	 */
	@Override
	public int getConcurrencyLevel() {
		return 1;
	}

	@Override
	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		QuoteProvider provider = selector.getProvider(QuoteType.EOD, stock);
		// No selected provider gives the shared empty iterator, not an error.
		return provider != null ? provider.getEndOfDayQuotes(stock, debut, fin) : QuoteIteratorUtils.EMPTY_ITERATOR;
	}

	@Override
	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		QuoteProvider provider = selector.getProvider(QuoteType.INTRADAY, stock);
		return provider != null ? provider.getIntradayQuotes(stock, debut, fin) : QuoteIteratorUtils.EMPTY_ITERATOR;
	}
}
