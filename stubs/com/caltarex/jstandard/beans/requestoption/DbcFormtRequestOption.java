/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * request option "include the form-T (out of hours) trades".
 */
package com.caltarex.jstandard.beans.requestoption;

public class DbcFormtRequestOption extends DbcRequestOption {

    public DbcFormtRequestOption(boolean value) {
        super(value);
    }
}
