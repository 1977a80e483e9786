/*
 * Computes the Donchian channel into three aligned lists: ticks for the upper band, then middle
 * and lowerBand. They are registered in that order in seriesData to match the three styles of
 * getLineStyles. calculateFrom recomputes only from startIndex onward and scans the whole window
 * of Periode bars at each index. It writes null where no full window exists or where a bar in the
 * window fails to load.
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

/**
 * Donchian channel: the highest high and the lowest low of the last Periode bars, the current bar
 * included, and the middle of the two.
 */
public class DonchianChannel extends BaseIndicator {

    private List<Double> middle = new ArrayList<>();
    private List<Double> lowerBand = new ArrayList<>();

    public DonchianChannel() {
        code = "DON";
        // Upper band in ticks, then middle and lower band, in the order of getLineStyles.
        seriesData = new List[] {ticks, middle, lowerBand};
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
        param1.setNumber(20.0);
        return new Parameter[] {param1};
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
                new LineStyle("Up", ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), getLineWidth(), LineStyle.DASH0),
                new LineStyle("Mid", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveTextColor(), getLineWidth(), LineStyle.DASH2),
                new LineStyle("Down", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveTextColor(), getLineWidth(), LineStyle.DASH0),
        };
    }

    @Override
    public ChartType[] getLineTypes(int p) {
        return new ChartType[] {ChartType.LINE_UNI, ChartType.DOT_UNI};
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param, int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        int periods = param.getInt("Periode");
        resetTicks();
        // The resize calls come before the loop because List.set in it needs index p to exist
        // already in middle and lowerBand.
        resize(middle);
        resize(lowerBand);
        // The loop stops at the shorter of the bar count and ticks, so it never writes past the
        // end of ticks.
        for (int p = startIndex; p < priceData.size() && p < ticks.size(); p++) {
            Double high = null;
            Double low = null;
            // Bars before the first full window get no value.
            if (p >= periods - 1) {
                try {
                    // The start is -Double.MAX_VALUE, not Double.MIN_VALUE (the smallest positive
                    // double), so any high, even a negative one, replaces it.
                    double h = -Double.MAX_VALUE;
                    double l = Double.MAX_VALUE;
                    // With Periode 20 and p = 19 the window covers bars 0 to 19; p = 18 gets no
                    // value because 18 < 19.
                    for (int i = p - periods + 1; i <= p; i++) {
                        Tick t = priceData.getTick(i);
                        h = Math.max(h, t.getHigh());
                        l = Math.min(l, t.getLow());
                    }
                    high = h;
                    low = l;
                } catch (Exception e) {
                    // A missing bar in the window leaves the three lines empty at p.
                }
            }
            ticks.set(p, high);
            lowerBand.set(p, low);
            // Example: a high of 12 and a low of 8 give a middle of 10. high and low are always
            // null together, so checking high alone is enough.
            middle.set(p, high != null ? (high + low) / 2 : null);
        }
        label = getLabel() + " " + periods + " " + Messages.getLocalizedString("word.periods");
    }
}
