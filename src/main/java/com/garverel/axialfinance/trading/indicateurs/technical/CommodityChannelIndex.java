/*
 * Computes a channel index from the typical price: the gap between the price and its simple moving
 * average, divided by 0.015 times the mean absolute deviation of the price from that average.
 * buildCci assembles this as composed Series lambdas that are evaluated only when the requested
 * offset is read. Any exception during evaluation gives undefined.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class CommodityChannelIndex extends BaseIndicator {
    @Override
    public String getCode() {
        return "CCI";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Periode", ParamType.INT);
        p2.setKey("Periode");
        p2.setMinimum(1);
        p2.setNumber(10);

        return (new Parameter[] { p1, p2 });
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat elm = new GraphIndicatorFormat();
        elm.setThickness(1);
        return elm;
    }

    @Override
    public double evaluate(int i, Parametres p) {
        // Récupération des paramètres
        int nbJour = p.getInt("n");
        int periode = p.getInt("Periode");

        double value = 0;

        try {
            // A fresh series chain is built on each call, and nothing is kept between evaluations.
            value = buildCci(periode).valueAt(nbJour);
        } catch (Exception e) {
            return undefinedWithCause(i, e);
        }

        return value;
    }

    //--------------------------------------------------------------------------
    // METHODES PRIVEES
    //--------------------------------------------------------------------------
    private Series buildCci(int priode) {
        TickPriceSeries prix = new TickPriceSeries(tickAccess()::getTick, PriceField.TYPIC.getIndex());
        AbstractIndicator smaIndic = new SimpleMovingAverage(prix, priode).setForward();

        // Mean absolute deviation over offsets index to index+priode-1, measured against the
        // average at index.
        Series di = index -> {
            double sum = 0;

            double moy = smaIndic.valueAt(index);

            for (int l = index + priode - 1; l >= index; l--) {
                sum += Math.abs(prix.valueAt(l) - moy);
            }

            // For example, an average of 12 and prices 10, 12 and 14 give deviations 2, 0 and 2,
            // so the sum is 4 and the result is 4/3 for priode 3.
            return sum / priode;
        };

        // With price 10, average 12 and deviation 4/3, the result is -2/(0.015*4/3) = -100.
        return index -> (prix.valueAt(index) - smaIndic.valueAt(index)) /
                (0.015 * di.valueAt(index));
    }
}
