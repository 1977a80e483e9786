/*
 * Computes, for each bar, the least-squares slope of a chosen price over the last N bars, with the
 * sign set so rising prices give a positive value, and stores it in the single series of this
 * oscillator. calculateFrom reads the period and price parameters, clears the series and fills it
 * from startInd onward through computeSlope, then builds the label from those parameters.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.LinearRegression;

import java.util.List;

/**
 * Slope indicator.
 */
public class SlopeIndicator2 extends BaseIndicator {
    /**
     * Slope Indicator
     */
    public SlopeIndicator2() {
        super();
        code = "SLOPE";
        // The list of computed slopes is the only series exposed for drawing.
        this.seriesData = new List[]{ticks};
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
        Parameter p1 = new Parameter("param1", ParamType.INT);
        p1.setKey("Periode");
        p1.setMinimum(1d);
        p1.setNumber(10d);
        Parameter p2 = new Parameter("param3", ParamType.PRIX);
        p2.setKey("Prix");
        p2.setValue(PriceField.CLOSE);
        // The keys set here, "Periode" and "Prix", are the names calculateFrom reads back from
        // Parametres.
        return new Parameter[]{p1, p2};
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
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_UNI,
                this.getDefaultColor(), getLineWidth(), LineStyle.DASH0)};
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres parameters, int startInd) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        /* get the parameters */
        int lookback = parameters.getInt("Periode");
        int type = parameters.getInt("Prix");
        /* build up the points */
        this.resetTicks();
        for (int i = startInd; i < this.priceData.size(); ++i) {
            try {
                // Any exception for one bar stores null for that bar, and the loop goes on with
                // the next one.
                this.ticks.set(i, this.computeSlope(i, lookback, type));
            } catch (Exception e) {
                if (i >= 0 && i < this.ticks.size()) {
                    this.ticks.set(i, null);
                }
            }
        }
        this.label = getLabel() + " " + lookback + " " + Messages.getLocalizedString("word.periods") + " - "
                + PriceField.byIndex(type).getLabel();
    }

    /**
     * Fits a regression with x = 0 for bar i and x = j for the bar j steps back, so x runs
     * backward in time; negating the slope restores the forward direction. Example with lookback 3
     * and prices 1, 2, 3 at bars i-2, i-1, i: the points (0,3), (1,2), (2,1) give slope -1,
     * returned as +1.
     */
    private double computeSlope(int i, int lookback, int type) {
        LinearRegression lr = new LinearRegression();
        for (int j = 0; j < lookback; ++j) {
            lr.add(j, this.priceData.getTick(i - j).getPrix(type));
        }
        return -lr.slope();
    }
}
