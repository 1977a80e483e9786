/*
 * Frame whose hooks all do nothing except open and close. Opening subscribes the recaps of its
 * ChartDataModel frame type to the shared StreamingController, and closing unsubscribes the same
 * recaps.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;

public class ListGraphPanel extends BaseFrame {

    protected boolean active;

    public void onResultsRefreshed() {
    }

    public void onShowGraph() {
    }

    public void onHideGraph() {
    }

    public void onRefreshGraph() {
    }

    @Override
    public void onSelectionChanged(boolean selected) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onOpened() {
        // getFrameType() must return a ChartDataModel or this cast throws ClassCastException;
        // onClosed casts the same way, so both calls act on the same recaps.
        StreamingController.getInstance().subscribeGraphs(((ChartDataModel) getFrameType()).getRecaps());
    }

    @Override
    public void onClosed() {
        StreamingController.getInstance().unsubscribeGraphs(((ChartDataModel) getFrameType()).getRecaps());
    }
}
