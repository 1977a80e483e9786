/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * request option "adjust the prices for splits".
 */
package com.caltarex.jstandard.beans.requestoption;

public class DbcSplitRequestOption extends DbcRequestOption {

    public DbcSplitRequestOption(boolean value) {
        super(value);
    }
}
