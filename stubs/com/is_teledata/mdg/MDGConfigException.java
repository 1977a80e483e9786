/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * a session could not be opened (its message says why; "timeout" when the server did not answer).
 */
package com.is_teledata.mdg;

public class MDGConfigException extends Exception {

    public MDGConfigException(String message) {
        super(message);
    }

    public MDGConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
