/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the outcome of a request or subscription on one symbol.
 */
package com.caltarex.jstandard.event;

public class SymbolEvent extends StatusEvent {

    private String symbol;

    public SymbolEvent(String symbol, StatusEnum.TYPE statusType, String statusString, Long turnAround) {
        super(statusType, statusString, turnAround);
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
