/*
 * Routes each stock to a streaming: ids in the certificate range go to the composite
 * GraphStreaming, and every other stock goes to the delegate selector. Composite ids therefore
 * never reach the subscription lookup.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingSelector;

class ExcludedStockSelector implements StreamingSelector {

    private final Streaming graphStreaming;
    private final StreamingSelector delegate;

    public ExcludedStockSelector(GraphStreaming graphStreaming,StreamingSelector delegate) {
        this.graphStreaming=graphStreaming;
        this.delegate = delegate;
    }

    @Override
    public Streaming getStreaming(Stock stock) {
        if (StockClassifier.isCertificateRange(stock.getId())) {
            return graphStreaming;
        }
        return delegate.getStreaming(stock);
    }
}
