package com.garverel.axialfinance.portfolios;

import com.garverel.stocksmanager.model.Segment;

/**
 * One row of the leverage-ratios table: a {@link Segment} (market category)
 * paired with its editable leverage ratio.
 */
public class LeverageRow {

    /**
     * A segment id of -1 or -2 marks one of the two synthetic rows (liquidities, SRD), not a
     * market segment.
     */
    private final Segment segment;
    /**
     * Stays 0 until it is set or loaded.
     */
    private double ratio;

    public LeverageRow(Segment pSegment) {
        segment = pSegment;
    }

    public Segment getSegment() {
        return segment;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double r) {
        ratio = r;
    }

}
