/*
 * Builds a DbcQuote for a symbol and hands setMessage the whole byte buffer, returned as a Quote.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.Quote;

public class DbcQuoteFactory {

    public static Quote create(String symbol, byte[] buffer) {
        DbcQuote quote = new DbcQuote(symbol);
        quote.setMessage(buffer, buffer.length);
        return quote;
    }
}
