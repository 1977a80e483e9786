/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a request for tick records (answered with onTickRecordResponse).
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.requestoption.DbcRequestOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultHistoricalTickRequest implements HistoricalTickRequest, Serializable {

    private long turnAround;
    private Date beginDate;
    private Date endDate;
    private ArrayList<DbcRequestOption> options = new ArrayList<DbcRequestOption>();

    public DefaultHistoricalTickRequest(long turnAround) {
        this.turnAround = turnAround;
    }

    public void setBeginDate(Date date) {
        beginDate = date;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setEndDate(Date date) {
        endDate = date;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void addOption(DbcRequestOption option) {
        options.add(option);
    }

    public List<DbcRequestOption> getOptions() {
        return options;
    }

    public long getTurnAround() {
        return turnAround;
    }
}
