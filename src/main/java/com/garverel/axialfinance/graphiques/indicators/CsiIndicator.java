/*
 * Computes an oscillator for each bar from price ticks. Over the last p bars, the upward and
 * downward directional moves are summed, and each sum is divided by the summed true range. The
 * absolute gap between those two ratios is averaged over p bars, then multiplied by a p-bar
 * average of the true range and by 100. calculate reads the ticks, fills the single output list by
 * evaluating this lazy chain at every index, and then builds the label from the period.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.List;

public class CsiIndicator extends BaseIndicator {
    public CsiIndicator() {
        this.code = "CSI";
        // seriesData refers to the same list object as ticks, so clearing and refilling ticks in
        // computeCsi changes what seriesData exposes.
        this.seriesData = new List[]{this.ticks};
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
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode");
        param1.setMinimum(1.0d);
        param1.setNumber(Double.valueOf(10.0d));
        return new Parameter[]{param1};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.DEFAULT_THICKNESS);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(false);
        return this.plotSettings;
    }

    @Override
    public void calculate(ChartPanel instrumentValues, Parametres params) {
        this.priceData = instrumentValues.getTicks();
        // The key "Periode" must match the key set in getParameters, which gives a minimum of 1
        // and a default of 10.
        int p = params.getInt("Periode");
        computeCsi(p);
        this.label = getLabel() + " " + p + " " + Messages.getLocalizedString("word.periods");
    }

    private void computeCsi(int p) {
        // Clearing first stops a recalculation from appending after the previous results.
        this.ticks.clear();
        TrueRange trueRange = new TrueRange(this.priceData::getTick);
        // The window runs from index-p+1 to index, so with p=10 and index 20 it covers bars 11 to
        // 20. A zero true-range sum gives NaN or infinity through double division rather than an
        // exception, and that value is stored.
        CachedSeries rsiDown = new CachedSeries(index -> {
            double sum = 0.0d;
            double sum2 = 0.0d;
            for (int i = index - p + 1; i <= index; i++) {
                sum += downMove(i);
                sum2 += trueRange.valueAt(i);
            }
            return sum / sum2;
        });
        CachedSeries rsiUp = new CachedSeries(index -> {
            double sum = 0.0d;
            double sum2 = 0.0d;
            for (int i = index - p + 1; i <= index; i++) {
                sum += upMove(i);
                sum2 += trueRange.valueAt(i);
            }
            return sum / sum2;
        });
        // Averages, over p bars, how far apart the up and down ratios are at each index.
        SimpleMovingAverage mm1 = new SimpleMovingAverage(index -> {
            return Math.abs(rsiUp.valueAt(index) - rsiDown.valueAt(index));
        }, p);
        SimpleMovingAverage mm2 = new SimpleMovingAverage(trueRange, p);
        Series csi = index -> {
            return mm1.valueAt(index) * mm2.valueAt(index) * 100.0d;
        };
        // Adds exactly one entry per tick, with null wherever evaluation throws, so positions line
        // up with the price data.
        for (int i = 0; i < this.priceData.size(); i++) {
            try {
                this.ticks.add(Double.valueOf(csi.valueAt(i)));
            } catch (Exception e) {
                this.ticks.add(null);
            }
        }
    }

    /**
     * With a high change of +2 and a low change of -1, the result is 2. With +1 and -3, it is 0,
     * because the fall of the low is larger. A bar whose high falls while its low rises counts as
     * neither up nor down.
     */
    private double upMove(int i) {
        double high = this.priceData.getTick(i).getHigh() - this.priceData.getTick(i - 1).getHigh();
        double low = this.priceData.getTick(i).getLow() - this.priceData.getTick(i - 1).getLow();
        double UpMove = 0.0d;
        if (high >= 0.0d && low >= 0.0d) {
            UpMove = high;
        }
        if (high >= 0.0d && low < 0.0d && high >= (-low)) {
            UpMove = high;
        }
        return UpMove;
    }

    private double downMove(int i) {
        double high = this.priceData.getTick(i).getHigh() - this.priceData.getTick(i - 1).getHigh();
        double low = this.priceData.getTick(i).getLow() - this.priceData.getTick(i - 1).getLow();
        double DownMove = 0.0d;
        // When both high and low fall, the down move is the size of the low's drop: high -1 and
        // low -2 give 2.
        if (high < 0.0d && low < 0.0d) {
            DownMove = -low;
        }
        if (high >= 0.0d && low < 0.0d && high < (-low)) {
            DownMove = -low;
        }
        return DownMove;
    }
}
