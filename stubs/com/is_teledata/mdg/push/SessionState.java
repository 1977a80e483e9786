/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * the state of a push session; code 2 means open.
 */
package com.is_teledata.mdg.push;

public class SessionState {

    public static final int OPEN = 2;

    private final int statusCode;
    private final String statusString;

    public SessionState(int statusCode, String statusString) {
        this.statusCode = statusCode;
        this.statusString = statusString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusString() {
        return statusString;
    }
}
