/*
 * Plots, per bar, the squared correlation between bar index and the chosen price over a window of
 * Periode bars ending at that bar. Prices lying on a straight line give 1, and prices with no
 * linear trend give values near 0.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class RSquared extends BaseIndicator {
    public RSquared() {
        code = "RSQ";
        seriesData = new List[] {ticks};
    }

    @Override
    public int getPrecision() {
        return 6;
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
        Parameter param2 = new Parameter("param3", ParamType.PRIX);
        param2.setKey("Prix");
        param2.setValue(PriceField.CLOSE);
        return new Parameter[] {p, param2};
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
    public void calculateFrom(ChartPanel chart, Parametres param, int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        int periods = param.getInt("Periode");
        int source = param.getInt("Prix");
        resetTicks();
        // Fetches the tick list for the chart's periodicity again on every bar, then computes the
        // value for that bar's window.
        for (int dashPeriod = startIndex; dashPeriod < priceData.size(); dashPeriod++) {
            try {
                // The earliest bars, whose window would start below index 0, throw from ts.get and
                // are stored as null.
                this.ticks.set(dashPeriod, computeRSquared(priceData.getTickList(chart.getPeriodicite()), dashPeriod, periods, source));
            } catch (Exception ex) {
                if (dashPeriod >= 0 && dashPeriod < this.ticks.size()) {
                    this.ticks.set(dashPeriod, null);
                }
            }
        }
        // Set label
        label = getLabel() + " " + periods + " " + Messages.getLocalizedString("word.periods") + " - "
                + PriceField.fromIndex(source).getDisplayName();
    }

    /**
     * Uses r² = (nΣxy − ΣxΣy)² / ((nΣx² − (Σx)²)(nΣy² − (Σy)²)), with x the bar index and y the
     * price.
     */
    private double computeRSquared(List<Tick> ts, int dashPeriod, int periods, int source) {
        double sum_x2 = 0;
        double sum_y2 = 0;
        double sum_x = 0;
        double sum_xy = 0;
        double sum_y = 0;

        // The window covers periods bars and includes dashPeriod itself.
        for (int i = dashPeriod - periods + 1; i <= dashPeriod; i++) {
            double prix = ts.get(i).getPrix(source);
            // i * i is computed in double so that large indices do not overflow sum_x2.
            sum_x2 += (double) i * i;
            sum_x += i;
            sum_xy += i * prix;
            sum_y += prix;
            sum_y2 += prix * prix;
        }
        // For indices 10, 11, 12 with prices 1, 2, 3 the sums give 6² / (6 × 6) = 1. Constant
        // prices or periods = 1 give 0/0, which stores NaN rather than null.
        return (periods * sum_xy - sum_x * sum_y) * (periods * sum_xy - sum_x * sum_y) / ((periods * sum_x2 - sum_x * sum_x) * (periods * sum_y2 - sum_y * sum_y));
    }
}
