/*
 * Draws a channel made of two lines. ticks holds the highest high and lowerBand the lowest low
 * over the Periode bars just before each bar, with the bar itself left out of its own window.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

public class PriceChannel extends BaseIndicator {
    /**
     * Second plotted series, drawn with the "Down" style; ticks carries the upper band, matching
     * the order of seriesData and of the line styles.
     */
    private List<Double> lowerBand = new ArrayList<>();

    public PriceChannel() {
        code = "PCH";
        seriesData = new List[] {ticks, lowerBand};
        lineStyles = getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode");
        param1.setMinimum(1);
        param1.setNumber(10.0);
        return new Parameter[] {param1};
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
                new LineStyle("Up", ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), getLineWidth(), LineStyle.DASH0),
                new LineStyle("Down", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveTextColor(), getLineWidth(), LineStyle.DASH0),
        };
    }

    @Override
    public ChartType[] getLineTypes(int p) {
        return new ChartType[] {
                ChartType.LINE_UNI, ChartType.DOT_UNI
        };
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param, int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        int periods = param.getInt("Periode");
        setLabel(param);
        resetTicks();
        resize(lowerBand);
        // Each bar rescans its whole window, so the cost is bars × periods.
        for (int p = startIndex; p < priceData.size(); p++) {
            // Sentinels that any real high or low replaces on the first non-null tick.
            double lowVal = Double.MAX_VALUE;
            double highVal = Double.MIN_VALUE;
            // With periods 10 and p = 15 the window is bars 5 to 14. Null ticks are skipped and
            // add nothing to the extremes.
            for (int i = p - periods; i < p; i++) {
                Tick t = priceData.getTick(i);
                if (t != null) {
                    highVal = Math.max(highVal, t.getHigh());
                    lowVal = Math.min(lowVal, t.getLow());
                }
            }

            // Both bands are written only when both extremes moved off their sentinels. Otherwise
            // both get null, so the two lines always start and stop together.
            if (lowVal < Double.MAX_VALUE && highVal > Double.MIN_VALUE) {
                // Writes past either list's current size are skipped rather than appended.
                if (p < this.ticks.size()) {
                    this.ticks.set(p, highVal);
                }
                if (p < this.lowerBand.size()) {
                    this.lowerBand.set(p, lowVal);
                }
            } else {
                if (p < this.ticks.size()) {
                    this.ticks.set(p, null);
                }
                if (p < this.lowerBand.size()) {
                    this.lowerBand.set(p, null);
                }
            }
        }
    }

    private void setLabel(Parametres param) {
        int periods = param.getInt("Periode");
        // Set label
        label = getLabel() + " " + periods + " " + Messages.getLocalizedString("word.periods");
    }
}
