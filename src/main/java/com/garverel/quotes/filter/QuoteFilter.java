/*
 * A predicate that decides whether a quote is kept. Every implementation must be Serializable.
 */
package com.garverel.quotes.filter;

import com.garverel.quotes.Quote;

import java.io.Serializable;

public interface QuoteFilter extends Serializable {

    public boolean accept(Quote quote);

}
