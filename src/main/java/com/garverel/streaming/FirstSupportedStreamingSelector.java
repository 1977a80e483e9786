/*
 * Picks, for a stock, the first stream in a list that reports support for it, so list order sets
 * priority; returns null when none does.
 */
package com.garverel.streaming;

import com.garverel.stocksmanager.model.Stock;

import java.util.List;

/**
 * Sélecteur choisissant le premier Streaming trouvé supportant la
 * {@link com.garverel.stocksmanager.model.Stock}.
 *
 */
public class FirstSupportedStreamingSelector implements StreamingSelector {
    /**
     * Kept by reference, so streams added to the list later are also considered.
     */
    private final List<Streaming> streamings;

    public FirstSupportedStreamingSelector(List<Streaming> streamings) {
        this.streamings = streamings;
    }

    public Streaming getStreaming(Stock stock) {
        for (Streaming streaming : streamings) {
            if (streaming.isStockSupported(stock)) {
                return streaming;
            }
        }

        return null;
    }
}
