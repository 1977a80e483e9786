/*
 * Holds a token kind and its text; equality and hashing use both fields, so equal tokens can be
 * pooled and one instance shared among many spans.
 */
package com.garverel.axialfinance.ui.syntax;

/**
 * Token class, instances of this are shared amongst elements.
 */
public class Token
{
	
    public int kind;
    public String text;

    public Token(int type, String text) {
    	this.kind = type;
    	this.text = text;
    }
    
    public String toString() {
		return text;
    }

    public int hashCode() {
		return text.hashCode() + kind;
    }

    public boolean equals(Object o) {
		if (!(o instanceof Token)) {
		    return false;
		}
		Token t = (Token)o;
	
		return text.equals(t.text) && kind == t.kind;
    }
    
}
