/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * why a connection failed, with the library's error code (see DbcCodes.DBCAPI_ERROR).
 */
package com.caltarex.jstandard.exception;

public class ConnectionException extends Exception {

    private final int code;

    public ConnectionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ConnectionException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
