package com.garverel.axialfinance.downloads;

import com.garverel.quotes.Quote;
import com.garverel.quotes.filter.QuoteFilter;

/**
 * Rejects quotes without a date or with a price at or below zero.
 */
class QuoteValidityFilter implements QuoteFilter {

    @Override
    public boolean accept(Quote quote) {
        // Acceptance rests entirely on Quote.isValid; this filter adds no check of its own.
        return quote.isValid();
    }

}
