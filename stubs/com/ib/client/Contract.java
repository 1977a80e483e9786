package com.ib.client;

/**
 * Stand-in for the Interactive Brokers TWS API class com.ib.client.Contract (not served by any
 * registry): the description of an instrument, with the accessors that Axial Finance calls.
 */
public class Contract {

    private int conid;
    private String symbol;
    private Types.SecType secType;
    private String lastTradeDateOrContractMonth;
    /**
     * Only settable here, whereas the TWS API's Contract also has a right() getter; it likewise
     * has primaryExch and currency setters, which this stub lacks, so those read null.
     */
    private String right;
    private String multiplier;
    private String exchange;
    private String primaryExch;
    private String currency;
    private String localSymbol;

    public int conid() {
        return conid;
    }

    public void conid(int conid) {
        this.conid = conid;
    }

    public String symbol() {
        return symbol;
    }

    public void symbol(String symbol) {
        this.symbol = symbol;
    }

    public Types.SecType secType() {
        return secType;
    }

    public void secType(Types.SecType secType) {
        this.secType = secType;
    }

    public String lastTradeDateOrContractMonth() {
        return lastTradeDateOrContractMonth;
    }

    public void lastTradeDateOrContractMonth(String value) {
        this.lastTradeDateOrContractMonth = value;
    }

    public void right(String right) {
        this.right = right;
    }

    public String multiplier() {
        return multiplier;
    }

    public void multiplier(String multiplier) {
        this.multiplier = multiplier;
    }

    public String exchange() {
        return exchange;
    }

    public void exchange(String exchange) {
        this.exchange = exchange;
    }

    public String primaryExch() {
        return primaryExch;
    }

    public String currency() {
        return currency;
    }

    public String localSymbol() {
        return localSymbol;
    }

    public void localSymbol(String localSymbol) {
        this.localSymbol = localSymbol;
    }
}
