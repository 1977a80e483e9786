/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a quote update of a subscribed symbol.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.quote.Quote;

import java.io.Serializable;

public class QuoteEvent implements Serializable {

    private String symbol;
    private Quote quote;

    public QuoteEvent(String symbol, Quote quote) {
        this.symbol = symbol;
        this.quote = quote;
    }

    public String getSymbol() {
        return symbol;
    }

    public Quote getQuote() {
        return quote;
    }
}
