/*
 * Gives a Hull moving average of the chosen price field over Periode ticks, read at tick n. The
 * average is built fresh on each call from a TickPriceSeries over this indicator's ticks. evaluate
 * does not check that tick n exists and catches no exception, so any failure from the average
 * reaches the caller.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.HullMovingAverage;

/**
 * MMHL: Moyenne mobile.
 */
public class MovingAverageHighLowIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "MMHL";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {

        Parameter p_n = new Parameter("n", ParamType.INT);
        p_n.setKey("n");
        p_n.setMinimum(0);
        p_n.setNumber(0);

        Parameter p_periode = new Parameter("Periode", ParamType.INT);
        p_periode.setKey("Periode");
        p_periode.setMinimum(1);
        p_periode.setNumber(10);

        Parameter p_prix = new Parameter("Prix", ParamType.PRIX);
        p_prix.setKey("Prix");
        // Prix is stored as a PriceField defaulting to CLOSE. evaluate reads it back as an int,
        // which TickPriceSeries uses to pick the price.
        p_prix.setValue(PriceField.CLOSE);

        return new Parameter[]{p_n, p_periode, p_prix};
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {

        GraphIndicatorFormat formatGraphIndic = new GraphIndicatorFormat();
        formatGraphIndic.setThickness(0);
        return formatGraphIndic;
    }

    @Override
    public double evaluate(int p_indice, Parametres p_parametres) {

        int l_n = p_parametres.getInt("n");
        int l_periode = p_parametres.getInt("Periode");
        int l_prix = p_parametres.getInt("Prix");

        TickPriceSeries ts = new TickPriceSeries(this.tickAccess()::getTick, l_prix);
        AbstractIndicator sma = new HullMovingAverage(ts, l_periode).setForward();

        // Periode is bounded only by its parameter minimum of 1, and nothing else is checked
        // before the value is read.
        return sma.valueAt(l_n);
    }
}
