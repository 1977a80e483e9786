/*
 * Averages the price chosen by Prix, close by default, over Periode ticks through a
 * VolumeWeightedAverage series that reads ticks via tickAccess, and reads the result at offset n.
 * evaluate checks only tick n and builds a new series on each call.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.VolumeWeightedAverage;

/**
 * Indicateur de mesure de moyenne mobile des valeurs.
 */
public class MovingAverageValue extends BaseIndicator {


    /** {@inheritDoc} */
    @Override
    public String getCode() {
        return "MMVA";
    }


    /** {@inheritDoc} */
    @Override
    public int getType() {
        return 6;
    }

    /** {@inheritDoc} */
    @Override
    public Parameter[] getArrayParams() {

        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        Parameter per = new Parameter("Periode", ParamType.INT);
        per.setKey("Periode");
        per.setMinimum(1);
        per.setNumber(10);
        Parameter prix = new Parameter("Prix", ParamType.PRIX);
        prix.setKey("Prix");
        prix.setValue(PriceField.CLOSE);
        return new Parameter[] { n, per, prix };
    }

    /** {@inheritDoc} */
    @Override
    public double evaluate(int i, Parametres prm) {

        int n = prm.getInt("n");
        int period = prm.getInt("Periode");
        int type = prm.getInt("Prix");

        if (tickAccess().getTick(n) == null) {
            return undefined(i);
        }

        // The Prix value is handed to the series unchanged as its price identifier.
        final int priceId = type;

        // The series is built outside the try block, so only exceptions from valueAt become an
        // undefined value with its cause; an exception thrown during construction propagates to
        // the caller.
        Series mm = new VolumeWeightedAverage(tickAccess()::getTick, period, priceId).setForward();

        try {
            return mm.valueAt(n);
        } catch (Exception ex) {
            return undefinedWithCause(i, ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

}
