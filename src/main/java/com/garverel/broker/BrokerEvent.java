/*
 * Carries a broker, an event type string and, for account-related events, an account; the
 * two-argument constructor leaves the account null. The static strings name the type values that
 * callers compare against.
 */
package com.garverel.broker;

public class BrokerEvent {

    private Broker broker;
    private String type;
    private BrokerAccount account;
    public static String OPEN="open";
    public static String CLOSE="close";
    public static String FAILED ="failed";
    public static String DATA ="data";
    public static String COMPTES ="comptes";
    public static String COMPTE_SELECTED ="compte.selected";

    public BrokerEvent(Broker broker, String type) {
        this.broker = broker;
        this.type = type;
    }

    public BrokerEvent(Broker broker, String type, BrokerAccount account) {
        this.broker = broker;
        this.type = type;
        this.account = account;
    }

    public Broker getBroker() {
        return broker;
    }

    public String getType() {
        return type;
    }

    public BrokerAccount getAccount() {
        return account;
    }
}
