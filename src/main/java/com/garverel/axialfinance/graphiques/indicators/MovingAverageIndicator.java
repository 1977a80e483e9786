package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;

/**
 * Simple moving average of the chosen price over Periode bars (the chart view of the trading
 * indicator MMAR). Subclasses change the kind of average.
 */
public class MovingAverageIndicator extends MovingAverageIndicator2 {

    public MovingAverageIndicator() {
        this.code = "MMAR";
    }

    /**
     * KaufmanAdaptiveMovingAverage inherits these parameters and reads the same keys, Periode and
     * Prix.
     */
    @Override
    public Parameter[] getParameters() {
        Parameter period = new Parameter("param1", ParamType.INT);
        period.setKey("Periode");
        period.setMinimum(1.0);
        period.setNumber(10.0);
        Parameter price = new Parameter("param2", ParamType.PRIX);
        price.setKey("Prix");
        price.setValue(PriceField.CLOSE);
        return new Parameter[] { period, price };
    }

    /**
     * The average drawn, over the chosen price.
     */
    protected Series createAverage(int priceField, int period) {
        return createAverageCalculator(MovingAverageType.ARITH, priceField, period);
    }

    @Override
    public void calculateFrom(ChartPanel panel, Parametres params, int index) {
        this.chart = panel;
        this.priceData = panel.getTicks();
        int period = params.getInt("Periode");
        int priceField = params.getInt("Prix");
        resetTicks();
        Series average = createAverage(priceField, period);
        // Bars before index are left as they are. The loop stops at the shorter of the bars and
        // the line.
        for (int i = index; i < priceData.size() && i < ticks.size(); i++) {
            try {
                double value = average.valueAt(i);
                // A window reaching before the first bar gives NaN, drawn as no point.
                ticks.set(i, Double.isNaN(value) ? null : value);
            } catch (Exception e) {
                ticks.set(i, null);
            }
        }
        label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods") + " - "
                + PriceField.fromIndex(priceField).getLabel();
    }
}
