package com.garverel.streaming.caltarex;

import com.garverel.streaming.TopicMapping;

import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * Maps caltaRex field names to Axial property names. Fields without an entry give null, so they are
 * ignored.
 */
class CaltaRexTopicMapping implements TopicMapping {

    private Map<String, String> mapping = new TreeMap<>();

    /**
     * Conctructeur. Définit le mapping de propriétés caltaRex / axial
     */
    CaltaRexTopicMapping() {

        mapping.put(LRTType.OPENINTEREST.name(), "OpenInterest");
        mapping.put(LRTType.SETTLEMENT.name(), "Settlement");
        mapping.put(LRTType.MINUTESDELAYED.name(), "MinutesDelayed");
        mapping.put(LRTType.EXPIRATIONDATE.name(), "ExpirationDate");

        mapping.put(LRTType.VOLUME_PRIOR.name(), "PreviousVolume");

        mapping.put(LRTType.OPEN.name(), "OpenPrice");
        mapping.put(LRTType.HIGH.name(), "HighPrice");
        mapping.put(LRTType.LOW.name(), "LowPrice");
        mapping.put(LRTType.PREV.name(), "PreviousClosePrice");
    }

    @Nonnull
    @Override
    public String[] toExternalTopics(String topic) {
        // Only "OrderBook" is served by the depth feed. Every other topic goes to the quotes feed.
        if (topic.equals("OrderBook")) {
            return new String[] { "ORDERBOOK" };
        }
        return new String[] { "QUOTES" };
    }

    /**
     * {@inheritDoc}
     * Traduit un trigger caltaRex en une propriété Axial. Les propriétés qui ne sont pas mappées dans cette classe sont ignorées.
     */
    @Override
    public String toAxialTopic(String propertyName) {
        // The map is case-sensitive, so the property name must match the enum name exactly.
        return mapping.get(propertyName);
    }
}
