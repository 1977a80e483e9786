package com.garverel.streaming;

import com.garverel.stocksmanager.model.Stock;

/**
 * Streaming composé de plusieurs autres streamings.
 *
 * Ce streaming peut envoyer une même demande sur plusieurs streamings.
 *
 */
public abstract class MixedStreaming extends CompositeStreaming {

    /**
     * Unlike the parent, every supporting streaming receives the request, not only the first.
     */
    public void addTopic(Stock stock, String... topics) {
        for (Streaming streaming : streamings) {
            if (streaming.isStockSupported(stock)) {
                streaming.addTopic(stock, topics);
            }
        }
    }

    public void removeTopic(Stock stock, String... topics) {
        for (Streaming streaming : streamings) {
            if (streaming.isStockSupported(stock)) {
                streaming.removeTopic(stock, topics);
            }
        }
    }
    
}
