/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a part of the records answering a tick history request.
 */
package com.caltarex.jstandard.event;

import java.io.Serializable;
import java.util.List;

public class HistoricalTickEvent<T> implements Serializable {

    private Long turnAround;
    private List<T> historicalTickList;

    public HistoricalTickEvent(Long turnAround, List<T> historicalTickList) {
        this.turnAround = turnAround;
        this.historicalTickList = historicalTickList;
    }

    public Long getTurnAround() {
        return turnAround;
    }

    public List<T> getHistoricalTickList() {
        return historicalTickList;
    }
}
