/*
 * Maps the field names used in stock notifications to the external topic that carries them: TRADE,
 * ORDERBOOK, QUOTE or RECAP. That topic is the suffix of the routing key stock id, dot, topic, so
 * fields such as AskPrice and BidTime share one topic.
 */
package com.garverel.streaming.qpid;

import com.garverel.streaming.TopicMapping;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Implementation du mapping applicatif vers externe.
 * 
 */
public class QpidTopicMapping implements TopicMapping {

    private Map<String, String> mapping = new HashMap<>();
    
    public QpidTopicMapping() {
        // TRADE
        this.mapping.put("LastTick!", "TRADE");
        // ORDERBOOK
        this.mapping.put("OrderBook", "ORDERBOOK");
        // QUOTE
        this.mapping.put("AskPrice", "QUOTE");
        this.mapping.put("AskVolume", "QUOTE");
        this.mapping.put("AskTime", "QUOTE");
        this.mapping.put("BidPrice", "QUOTE");
        this.mapping.put("BidVolume", "QUOTE");
        this.mapping.put("BidTime", "QUOTE");
        // RECAP
        this.mapping.put("CumulativeVolume", "RECAP");
        this.mapping.put("TodayMoney", "RECAP");
        this.mapping.put("HighPrice", "RECAP");
        this.mapping.put("LastPrice", "RECAP");
        this.mapping.put("LastTime", "RECAP");
        this.mapping.put("LastVolume", "RECAP");
        this.mapping.put("LowPrice", "RECAP");
        this.mapping.put("OpenPrice", "RECAP");
        this.mapping.put("PreviousClosePrice", "RECAP");
    }
    
    @Nonnull
    public String[] toExternalTopics(String topic) {
        String externalTopic = this.mapping.get(topic);
        return externalTopic != null ? new String[]{externalTopic} : new String[0];
    }

    /**
     * Reverse mapping is not supported; every call throws.
     */
    public String toAxialTopic(String topic) {
        throw new UnsupportedOperationException();
    }

}
