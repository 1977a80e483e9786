/*
 * Callbacks for a broker connection opening, closing or failing, and for account data.
 */
package com.garverel.broker;

public interface BrokerConnectionListener {

    void onOpen(BrokerEvent brokerEvent);

    void onClose(BrokerEvent brokerEvent);

    void onFailed(BrokerEvent brokerEvent);

    void onData(BrokerAccount brokerAccount);
}
