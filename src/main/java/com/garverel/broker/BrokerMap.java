/*
 * Process-wide registry of brokers keyed by broker number that keeps insertion order. Adding a
 * broker whose number is already present replaces the old one in place. getBrokers returns a copy,
 * and the label search returns the first match in insertion order or null.
 */
package com.garverel.broker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BrokerMap extends LinkedHashMap<Integer, Broker> {

    private static final BrokerMap INSTANCE = new BrokerMap();

    public static BrokerMap getInstance() {
        return INSTANCE;
    }

    public void addBroker(Broker broker) {
        put(broker.getBrokerNumber(), broker);
    }

    public Broker getBroker(int id) {
        return get(id);
    }

    public List<Broker> getBrokers() {
        return new ArrayList<>(values());
    }

    public Broker findBrokerByLabel(String label) {
        for (Broker broker : values()) {
            if (broker.getLabel().equals(label)) {
                return broker;
            }
        }
        return null;
    }
}
