/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * request option "include the records outside the trading session".
 */
package com.caltarex.jstandard.beans.requestoption;

public class DbcOutSessionRequestOption extends DbcRequestOption {

    public DbcOutSessionRequestOption(boolean value) {
        super(value);
    }
}
