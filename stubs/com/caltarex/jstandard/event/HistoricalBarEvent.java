/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a part of the bars answering a history request.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;

import java.io.Serializable;
import java.util.List;

public class HistoricalBarEvent implements Serializable {

    private Long turnAround;
    private List<HistoricalBar> historicalBarList;

    public HistoricalBarEvent(Long turnAround, List<HistoricalBar> historicalBarList) {
        this.turnAround = turnAround;
        this.historicalBarList = historicalBarList;
    }

    public Long getTurnAround() {
        return turnAround;
    }

    public List<HistoricalBar> getHistoricalBarList() {
        return historicalBarList;
    }
}
