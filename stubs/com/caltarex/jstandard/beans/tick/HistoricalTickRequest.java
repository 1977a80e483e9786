/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a request for tick history (intraday bars or tick records) between two dates.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.requestoption.DbcRequestOption;

import java.util.Date;

public interface HistoricalTickRequest {

    void setBeginDate(Date date);

    void setEndDate(Date date);

    void addOption(DbcRequestOption option);

    long getTurnAround();
}
