/*
 * Callbacks for item changes, refreshed results, range changes and graph redraws; PalmaresPanel2
 * calls only onGraphRefresh.
 */
package com.garverel.axialfinance.graphiques.palmares;

public interface GraphListener {

    public void onItemChanged(int index, long id);
    public void onResultsRefreshed();
    public void onRangeChanged(Object start, Object end, int status, int trend);
    public void onGraphRefresh();
}
