/*
 * Computes, for each bar, the percentage change of the close from the close Periode bars earlier,
 * rebuilding the whole list on each call. Bars without a full lookback, or whose ticks fail to
 * read, get null.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Price rate of change: the close in percent of the close Periode bars before, less 100.
 */
public class RateOfChangeGraph extends BaseIndicator {

    public RateOfChangeGraph() {
        code = "PROC";
        seriesData = new List[] {ticks};
    }

    @Override
    public int getPrecision() {
        return 1;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public double[] getLevels() {
        return new double[] {0, 0};
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode");
        param1.setMinimum(1);
        param1.setNumber(10);
        return new Parameter[] {param1};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(2);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chart, Parametres params) {
        priceData = chart.getTicks();
        int period = params.getInt("Periode");
        ticks.clear();
        for (int i = 0; i < priceData.size(); i++) {
            // The first period bars have no close period bars back, so they are drawn as gaps.
            if (i < period) {
                ticks.add(null);
                continue;
            }
            try {
                // With period 10, a close of 110 and a close of 100 ten bars earlier, the value is
                // 100 * (110 - 100) / 100 = 10.
                double previous = priceData.getTick(i - period).getClose();
                // A previous close of 0 gives 100, as in the trading indicator PROC.
                ticks.add(previous != 0 ? 100 * (priceData.getTick(i).getClose() - previous) / previous : 100d);
            } catch (Exception e) {
                // A failure to read either tick, such as a null tick, leaves only this bar empty.
                ticks.add(null);
            }
        }
        label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");
    }
}
