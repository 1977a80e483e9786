/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a request for intraday bars of the given interval in minutes (answered with onIntradayResponse).
 */
package com.caltarex.jstandard.beans.tick;

public class IntradayHistoricalTickRequest extends DefaultHistoricalTickRequest {

    private int interval;

    public IntradayHistoricalTickRequest(long turnAround, int interval) {
        super(turnAround);
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }
}
