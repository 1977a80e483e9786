/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * one record of a tick history response: its time and its value (a TradeTickRecord for a trade).
 */
package com.caltarex.jstandard.beans.tick;

import java.io.Serializable;
import java.util.Date;

public class HistoricalTickRecord implements Serializable {

    private Date time;
    private Object value;

    public HistoricalTickRecord(Date time, Object value) {
        this.time = time;
        this.value = value;
    }

    public Date getTime() {
        return time;
    }

    public Object getValue() {
        return value;
    }
}
