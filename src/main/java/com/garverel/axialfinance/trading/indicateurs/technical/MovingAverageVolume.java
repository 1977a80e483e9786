/*
 * Volume indicator whose evaluate feeds volumeAt into a SimpleMovingAverage series over Periode
 * ticks and reads it at offset n. Unlike several sibling indicators, it neither checks tick n
 * first nor catches exceptions, and it rebuilds the series on every call.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

/**
 * Moyenne mobile de volume.
 */
public class MovingAverageVolume extends BaseIndicator {

    @Override
    public String getCode() {
        return "MMVH";
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Parameter[] getArrayParams() {
        // Periode must be at least 1 and defaults to 10.
        Parameter n = new Parameter("n",ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        Parameter per = new Parameter("Periode",ParamType.INT);
        per.setKey("Periode");
        per.setMinimum(1);
        per.setNumber(10);
        return new Parameter[]{n,per};
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    @Override
    public double evaluate(int i,Parametres prm) {
        int n = prm.getInt("n");
        int period = prm.getInt("Periode");

        // A simple average of period volumes starting at n. A missing tick gives an
        // undefined value from volumeAt.
        Series mavol = new SimpleMovingAverage(this::volumeAt, period).setForward();
        return mavol.valueAt(n);
    }

    /**
     * Looks the tick up twice, once to test for a gap and once to read it; returning NaN instead
     * of 0 keeps a missing tick from counting as zero volume.
     */
    private double volumeAt(int k) {

        if (tickAccess().getTick(k) == null) {
            return Double.NaN;
        }
        return tickAccess().getTick(k).getVolume();
    }
}
