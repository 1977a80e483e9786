/*
 * Splits a batch of stocks by the end-of-day provider the selector picks, asks each provider once
 * for its whole group, and chains the results into one iterator. Providers without batch support
 * are wrapped in GenericBatchQuoteProvider, and stocks without a provider are skipped.
 */
package com.garverel.quotes.provider;

import com.garverel.quotes.QuoteType;
import com.garverel.quotes.iterator.ChainedQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Version par lots du fournisseur composite : les instruments sont regroupés par fournisseur
 * choisi, et chaque groupe est demandé en une fois.
 */
public class CompositeBatchQuoteProvider extends CompositeQuoteProvider implements BatchQuoteProvider {

	public CompositeBatchQuoteProvider(QuoteProviderSelector selector) {
		super(selector);
	}

	@Override
	public QuoteIterator getEndOfDayQuotes(Collection<Stock> stocks, Date debut, Date fin) throws IOException {
		// Groups keep the order in which their first stock appears.
		Map<QuoteProvider, List<Stock>> groups = new IdentityHashMap<>();
		// The map compares providers by identity, so two distinct but equal provider objects form
		// separate groups; this list keeps the order of first appearance, which IdentityHashMap
		// does not.
		List<QuoteProvider> order = new ArrayList<>();
		for (Stock stock : stocks) {
			QuoteProvider provider = selector.getProvider(QuoteType.EOD, stock);
			if (provider == null)
				continue;
			List<Stock> group = groups.get(provider);
			if (group == null) {
				group = new ArrayList<>();
				groups.put(provider, group);
				order.add(provider);
			}
			group.add(stock);
		}
		List<QuoteIterator> iterators = new ArrayList<>();
		for (QuoteProvider provider : order) {
			// For stocks A, B and C mapped to P, Q and P, the groups are P:[A, C] and then Q:[B],
			// so C's quotes come out before B's.
			BatchQuoteProvider batch = provider instanceof BatchQuoteProvider ? (BatchQuoteProvider)provider : new GenericBatchQuoteProvider(provider);
			iterators.add(batch.getEndOfDayQuotes(groups.get(provider), debut, fin));
		}
		return new ChainedQuoteIterator(iterators);
	}
}
