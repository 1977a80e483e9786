/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a request for daily bars between two dates, identified by its turnaround number.
 */
package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.requestoption.DbcRequestOption;

import java.util.Date;

public interface HistoricalBarRequest {

    void setBeginDate(Date date);

    void setEndDate(Date date);

    void addOption(DbcRequestOption option);

    long getTurnAround();
}
