package com.ib.client;

/**
 * Stand-in for the Interactive Brokers TWS API class com.ib.client.Types (not served by any
 * registry): the enums that Axial Finance uses.
 */
public class Types {

    public enum Action { BUY, SELL }

    public enum SecType { STK, FUT, OPT, CASH, IND }

    public enum TimeInForce { DAY, GTC, GTD }

    private Types() {
    }
}
