/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * request option "bars of a continuous (rolled) futures chart".
 */
package com.caltarex.jstandard.beans.requestoption;

public class DbcContinuousChartRequestOption extends DbcRequestOption {

    public DbcContinuousChartRequestOption(boolean value) {
        super(value);
    }
}
