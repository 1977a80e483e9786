/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * request option "return the records in chronological order".
 */
package com.caltarex.jstandard.beans.requestoption;

public class DbcForwardRequestOption extends DbcRequestOption {

    public DbcForwardRequestOption(boolean value) {
        super(value);
    }
}
