/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the outcome of a request, identified by the request's turnaround number.
 */
package com.caltarex.jstandard.event;

import java.io.Serializable;

public class StatusEvent implements Serializable {

    private StatusEnum.TYPE statusType;
    private String statusString;
    private Long turnAround;

    public StatusEvent(StatusEnum.TYPE statusType, String statusString, Long turnAround) {
        this.statusType = statusType;
        this.statusString = statusString;
        this.turnAround = turnAround;
    }

    public StatusEnum.TYPE getStatusType() {
        return statusType;
    }

    public String getStatusString() {
        return statusString;
    }

    public Long getTurnAround() {
        return turnAround;
    }
}
