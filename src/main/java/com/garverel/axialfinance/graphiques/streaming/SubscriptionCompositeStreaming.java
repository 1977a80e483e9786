/*
 * Builds the quote streamings from the default subscriptions, adds a GraphStreaming for
 * composites, and installs a selector for choosing among them. Certificate-range stocks go to the
 * graph streaming; every other stock gets a subscription-backed streaming. Subscription types are
 * reduced to keys by streamingKeyFor, and createStreamings builds one streaming per key.
 * StockStreamingSelector picks, for a stock, the first subscription whose key has a streaming that
 * supports it, and caches that choice by stock id.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.CompositeStreaming;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingSelector;
import com.garverel.streaming.caltarex.CaltaRexSessionManager;
import com.garverel.streaming.caltarex.CaltaRexStreaming;
import com.garverel.streaming.qpid.QpidSessionManager;
import com.garverel.streaming.qpid.QpidStreaming;
import com.garverel.streaming.teledata.TeledataQuality;
import com.garverel.streaming.teledata.TeledataSessionManager;
import com.garverel.streaming.teledata.TeledataStreaming;
import com.garverel.webaxial.model.Abonnement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriptionCompositeStreaming extends CompositeStreaming {

    protected void initStreamings() {
        Map<String, Streaming> alErpsByKey = createStreamings();
        // Any previous list is replaced, and the GraphStreaming is added after the keyed
        // streamings.
        streamings.clear();
        streamings.addAll(alErpsByKey.values());

        GraphStreaming graphStreaming =new GraphStreaming();

        streamings.add(graphStreaming);

        // Certificate-range stocks go to graphStreaming before the subscription lookup is
        // consulted.
        selector=new ExcludedStockSelector(graphStreaming,new StockStreamingSelector(alErpsByKey));
    }

    private Map<String, Streaming> createStreamings() {
        Map<String, Streaming> streamings = new LinkedHashMap<>();

        List<Abonnement> defaultAbos = new SubscriptionDao().findDefaults();
        // The set collapses repeated keys so each key gets one streaming. Its iteration order is
        // unspecified, so the LinkedHashMap keeps that arbitrary order.
        Set<String> activeKeys = new HashSet<>();

        for (Abonnement abonnement : defaultAbos) {
            activeKeys.add(streamingKeyFor(abonnement));
        }

        for (String key : activeKeys) {

            Streaming streaming = null;

            if ("IDT".equals(key)) {
                streaming = new CaltaRexStreaming((CaltaRexSessionManager) SessionManagerRegistry.getInstance().get("CALTAREX"));
            } else if ("AMQP".equals(key)) {
                streaming = new QpidStreaming((QpidSessionManager) SessionManagerRegistry.getInstance().get("AMQP"));
            } else if ("MDG".equals(key)) {
                streaming = new TeledataStreaming((TeledataSessionManager) SessionManagerRegistry.getInstance().get("MDG"));
            } else if ("MDG_DIFF".equals(key)) {
                // MDG_DIFF reuses the MDG session manager but forces delayed quality for every
                // stock.
                streaming = new TeledataStreaming((TeledataSessionManager) SessionManagerRegistry.getInstance().get("MDG"));
                ((TeledataStreaming) streaming).setQualitySelector(s -> TeledataQuality.DELAYED);
            }
            // Keys with no branch here, such as ERIS, are stored mapped to null.
            streamings.put(key, streaming);
        }

        return streamings;
    }

    public boolean hasNoStreamings() {
        return this.streamings.isEmpty();
    }

    private class StockStreamingSelector implements StreamingSelector {

        private Map<String, Streaming> streamingsByKey;

        /**
         * Maps a stock id to the streaming chosen for it. Only successful lookups are cached, so a
         * stock with no match queries the DAO again on each call.
         */
        private Map<Long, Streaming> streamingsByStock = new HashMap<>();

        public StockStreamingSelector(Map<String, Streaming> streamingsByKey) {
            this.streamingsByKey = streamingsByKey;
        }

        @Override
        public Streaming getStreaming(Stock stock) {

            Streaming streaming = streamingsByStock.get(stock.getId());

            if (streaming != null) {
                return streaming;
            }

            // Subscriptions are tried in the order returned, and the first whose key maps to a
            // built streaming that supports the stock wins.
            List<Abonnement> sortedSubscriptions = new SubscriptionDao().findCachedForStock(stock);

            if (!sortedSubscriptions.isEmpty()) {
                for (Abonnement abo : sortedSubscriptions) {

                    String key = streamingKeyFor(abo);

                    if (key != null) {
                        streaming = streamingsByKey.get(key);
                        // A key with no built streaming, whether absent or mapped to null, is
                        // logged and the next subscription is tried.
                        if (streaming == null) {
                            log.warning("Flux " + key + " non initialisé");
                            continue;
                        }
                        if (streaming.isStockSupported(stock)) {
                            log.info("Utilisation du flux " + key + " pour '" + stock.getName() + "' (" + stock.getId() + ")");
                            streamingsByStock.put(stock.getId(), streaming);
                            return streaming;
                        }

                    } else if (!"VOLAT".equals(abo.getType())) {
                        log.warning("Type d'abonnement au flux non reconnu : " + abo.getType());
                    }
                }
            }
            return null;
        }
    }

    /**
     * Check order matters: MDG_RT_DIFF must be tested before MDG_RT, because every MDG_RT_DIFF
     * type also starts with MDG_RT. Unmatched types give null.
     */
    private String streamingKeyFor(Abonnement abonnement) {
        if (abonnement.getType().startsWith("IDT_RT")) {
            return "IDT";
        }
        if (abonnement.getType().startsWith("ERIS")) {
            return "ERIS";
        }
        if (abonnement.getType().startsWith("AMQP")) {
            return "AMQP";
        }
        if (abonnement.getType().startsWith("MDG_RT_DIFF")) {
            return "MDG_DIFF";
        }
        if (abonnement.getType().startsWith("MDG_RT")) {
            return "MDG";
        }
        return null;
    }
}
