/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the bits of the MSTATUS (market status) field.
 */
package com.caltarex.jstandard.beans.quote;

public enum MSTATUS {
    ROSPREMARKET(0x01L),
    ROSPREMARKETQUOTE(0x02L),
    ROSQUALIFIEDTRADE(0x04L);

    private final long code;

    MSTATUS(long code) {
        this.code = code;
    }

    public long code() {
        return code;
    }
}
