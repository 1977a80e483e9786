/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a tick record in the CID form (the project only names the type).
 */
package com.caltarex.jstandard.beans.tick;

public class HistoricalTickRecordCID extends HistoricalTickRecord {

    public HistoricalTickRecordCID(java.util.Date time, Object value) {
        super(time, value);
    }
}
