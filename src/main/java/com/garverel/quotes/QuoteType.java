/*
 * Lists the two quote kinds, EOD and INTRADAY, which carry no other data.
 */
package com.garverel.quotes;

public enum QuoteType {
	EOD, INTRADAY
}
