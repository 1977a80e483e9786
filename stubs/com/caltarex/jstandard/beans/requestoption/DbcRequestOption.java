/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * an option of a history request, sent to the server with the request.
 */
package com.caltarex.jstandard.beans.requestoption;

import java.io.Serializable;

public abstract class DbcRequestOption implements Serializable {

    private final boolean value;

    protected DbcRequestOption(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
