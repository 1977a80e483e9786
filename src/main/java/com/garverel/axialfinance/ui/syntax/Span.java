/*
 * Pairs a shared Token with the text offset where it starts.
 */
package com.garverel.axialfinance.ui.syntax;

/**
 * Container class for elements.
 */
public class Span
{

    public Token token;
    public int offset;

    Span(Token token, int offset) {
    	this.token = token;
    	this.offset = offset;
    }
    
}
