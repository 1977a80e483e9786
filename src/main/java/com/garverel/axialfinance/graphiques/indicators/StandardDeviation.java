/*
 * Fills ticks with a rolling standard deviation over Periode bars. The arithmetic is done by the
 * common indicators library's StandardDeviation series, and the whole list is rebuilt on each
 * call.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

import java.util.List;

public class StandardDeviation extends BaseIndicator {

    public StandardDeviation() {
        code = "SDV";
        seriesData = new List[] {ticks};
    }

    @Override
    public int getPrecision() {
        return 3;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter p = new Parameter("param1", ParamType.INT);
        p.setKey("Periode");
        p.setMinimum(1);
        p.setNumber(10.0);
        return new Parameter[] {p};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel c, Parametres param) {
        this.priceData = c.getTicks();
        int periods = param.getInt("Periode");
        // Runs before the label is built, and always over all bars.
        computeStdDev(periods);
        // Set label
        label = getLabel() + " " + periods + " " + Messages.getLocalizedString("word.periods");
    }

    private void computeStdDev(int periods) {
        // Starts from an empty list so that appending one entry per bar keeps each index equal to
        // its bar index.
        ticks.clear();
        Series stdev = new com.garverel.commun.indicators.StandardDeviation(new TickPriceSeries(priceData::getTick), periods);
        for (int i = 0; i < priceData.size(); i++) {
            try {
                // A failing bar appends null instead of a value, so the list still stays aligned
                // with the bars.
                ticks.add(stdev.valueAt(i));
            } catch (Exception ex) {
                ticks.add(null);
            }
        }
    }
}
