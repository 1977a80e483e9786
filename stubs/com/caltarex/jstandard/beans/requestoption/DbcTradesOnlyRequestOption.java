/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * request option "return trades only, no bid/ask records".
 */
package com.caltarex.jstandard.beans.requestoption;

public class DbcTradesOnlyRequestOption extends DbcRequestOption {

    public DbcTradesOnlyRequestOption(boolean value) {
        super(value);
    }
}
