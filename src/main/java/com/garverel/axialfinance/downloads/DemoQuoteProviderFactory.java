/*
 * Returns a new SubscriptionQuoteDownloader as the quote provider on every getProvider call.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.quotes.provider.QuoteProvider;

public class DemoQuoteProviderFactory extends AbstractTickDownloader {

    @Override
    public QuoteProvider getProvider() {
        return new SubscriptionQuoteDownloader();
    }
    
}
