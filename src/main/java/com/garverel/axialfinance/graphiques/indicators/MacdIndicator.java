/*
 * Computes the MACD line, its signal line and their difference from closing prices, held as three
 * lists in the same order as the Osc, Trig and Diff line styles. calculate first builds geometric
 * weight tables, then computeMacd walks the bars. At the first bar where the longer window fits,
 * it seeds both averages from weighted sums; after that it advances all three with exponential
 * updates. The weight lists and their sums are shared state, so computeWeights must run before
 * computeMacd with the same periods.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

public class MacdIndicator extends BaseIndicator {
    /**
     * Holds the signal line, the exponential average of the MACD line, drawn as the second series.
     */
    protected List<Double> am = new ArrayList<>();
    /**
     * Holds MACD minus signal, drawn as the third series, a histogram.
     */
    protected List<Double> trigger = new ArrayList<>();
    /**
     * Weight tables for the short, long and signal windows, newest bar first. computeWeights
     * rebuilds each one starting from 1.
     */
    protected List<Double> pondCt = new ArrayList<>();
    protected List<Double> pondLt = new ArrayList<>();
    protected List<Double> pondTrigger = new ArrayList<>();
    /**
     * Sum of pondCt, used as the divisor so that the seeded value is a weighted mean.
     */
    protected double sommePondCt;
    protected double sommePondLt;
    protected double sommePondTrigger;

    public MacdIndicator() {
        this.code = "MACD";
        this.seriesData = new List[]{this.ticks, this.am, this.trigger};
        this.color = GraphColorPalette.getDefaultContrastColor();
        this.lineStyles = this.getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode Ct");
        param1.setMinimum(1.0);
        param1.setNumber(12.0);
        Parameter param2 = new Parameter("param2", ParamType.INT);
        param2.setKey("Periode Lt");
        param2.setMinimum(1.0);
        param2.setRequired(true);
        param2.setNumber(26.0);
        Parameter param4 = new Parameter("param4", ParamType.INT);
        param4.setKey("Periode Tr");
        param4.setMinimum(1.0);
        param4.setRequired(true);
        param4.setNumber(9.0);
        return new Parameter[]{
                param1, param2, param4
        };
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(false);
        return this.plotSettings;
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{
                new LineStyle("Osc", ChartType.LINE_UNI, this.getDefaultColor(), this.getLineWidth(), LineStyle.DASH0),
                new LineStyle("Trig", ChartType.LINE_UNI, GraphColorPalette.getAlertColor(), this.getLineWidth(), LineStyle.DASH2, true),
                new LineStyle("Diff", ChartType.HISTO_BI_SIGN_VAR, this.getDefaultColor(), this.getLineWidth(), LineStyle.DASH0, true)
        };
    }

    @Override
    public void calculate(ChartPanel c, Parametres p) {
        this.priceData = c.getTicks();
        int intCt = p.getInt("Periode Ct");
        int intLt = p.getInt("Periode Lt");
        int intTr = p.getInt("Periode Tr");
        this.computeWeights(intCt, intLt, intTr);
        // Any exception from computeMacd is swallowed, which leaves the lists holding whatever
        // bars were written before it.
        try {
            this.computeMacd(intCt, intLt, intTr);
        } catch (Exception e) {
        }
        // The long label with the localized word for periods is used only when the visible bar
        // count equals ChartPanel.initialIndex. Otherwise the label is the compact form, such as
        // "12-26-9".
        if (c.getVisibleBars() == ChartPanel.initialIndex) {
            this.label = this.getLabel() + " " + intCt + "-" + intLt + "   Trigger " + intTr + " " + Messages.getLocalizedString("word.periods");
        } else {
            this.label = this.getLabel() + " " + intCt + "-" + intLt + "-" + intTr;
        }
    }

    protected void computeMacd(int intCt, int intLt, int intTr) {
        // For 12, 26 and 9 this is 5 × 47 = 235, so the loop starts 235 bars before index 0.
        int x0 = 5 * (intCt + intLt + intTr);
        double wCt = 2.0d / (intCt + 1);
        double wLt = 2.0d / (intLt + 1);
        double wTr = 2.0d / (intTr + 1);
        this.ticks.clear();
        this.am.clear();
        this.trigger.clear();
        // Seeding happens at the first bar whose longer window lies within the data; e.g. 26 gives
        // 25.
        int startAt = Math.max(intLt, intCt) - 1;
        double amCt = 0.0;
        double amLt = 0.0;
        double dTrigger = 0.0;
        // When every period is at least 1, startAt is at least 0, so passes with a negative i
        // change no state and are never stored.
        for (int i = -x0; i < priceData.size(); ++i) {
            Tick b = this.priceData.getTick(i);
            Double d = null;
            Double dAm = null;
            Double dOsc = null;
            if (b != null) {
                if (i > startAt) {
                    amCt = (wCt * b.getClose()) + ((1 - wCt) * amCt);
                    amLt = (wLt * b.getClose()) + ((1 - wLt) * amLt);
                    // The signal average is not seeded: it starts from 0 at the first bar after
                    // startAt.
                    dTrigger = (wTr * (amCt - amLt)) + ((1 - wTr) * dTrigger);
                    d = amCt - amLt;
                    dAm = dTrigger;
                    dOsc = amCt - amLt - dTrigger;
                } else if (i == startAt) {
                    amCt = computeAmCt(intCt, i);
                    amLt = computeAmLt(intLt, i);
                }
            }
            if (i < 0) continue;
            this.ticks.add(d);
            this.am.add(dAm);
            this.trigger.add(dOsc);
        }
        return;
    }

    /**
     * Takes the weighted mean of the intCt closes ending at bar i. With intCt 3, a is 0.5, so the
     * weights 1, 0.5 and 0.25 sum to 1.75, and closes 10, 9 and 8 give 16.5 / 1.75 ≈ 9.43.
     */
    protected double computeAmCt(int intCt, int i) {
        double sp = 0.0;
        for (int k = i; k >= i - intCt + 1; --k) {
            Tick b = this.priceData.getTick(k);
            // A missing tick adds nothing to the sum, but the divisor is still the full weight
            // total.
            if (b == null) continue;
            sp += this.pondCt.get(i - k) * b.getClose();
        }
        return sp / this.sommePondCt;
    }

    protected double computeAmLt(int intLt, int i) {
        double sp = 0.0;
        for (int k = i; k >= i - intLt + 1; --k) {
            Tick b = this.priceData.getTick(k);
            if (b == null) continue;
            sp += this.pondLt.get(i - k) * b.getClose();
        }
        return sp / this.sommePondLt;
    }

    /**
     * Applies the same weighted mean to a list read through getValueOf, using the signal window's
     * weights.
     */
    protected double computeAmTrigger(List serie, int intTr, int i) {
        double sp = 0.0;
        for (int k = i; k >= i - intTr + 1; --k) {
            sp += this.pondTrigger.get(i - k) * this.getValueOf(serie, k);
        }
        return sp / this.sommePondTrigger;
    }

    protected void computeWeights(int intCt, int intLt, int intTr) {
        this.pondCt.clear();
        this.pondLt.clear();
        this.pondTrigger.clear();
        this.sommePondCt = 1.0d;
        double lamda = 1.0d;
        // a = 1 − 2 / (n + 1), so n = 12 gives 11/13 ≈ 0.846. Each table holds n entries 1, a, a²,
        // …, and its sum is kept alongside.
        double a = 1.0d - (2.0d / (intCt + 1));
        this.pondCt.add(1.0d);
        int k = 1;
        while (k < intCt) {
            this.pondCt.add(lamda *= a);
            this.sommePondCt += lamda;
            ++k;
        }
        this.pondLt.clear();
        this.sommePondLt = 1.0d;
        lamda = 1.0d;
        a = 1.0d - (2.0d / (intLt + 1));
        this.pondLt.add(1.0d);
        k = 1;
        while (k < intLt) {
            this.pondLt.add(lamda *= a);
            this.sommePondLt += lamda;
            ++k;
        }
        this.pondTrigger.clear();
        this.sommePondTrigger = 1.0d;
        lamda = 1.0d;
        a = 1.0d - (2.0d / (intTr + 1));
        this.pondTrigger.add(1.0d);
        k = 1;
        while (k < intTr) {
            this.pondTrigger.add(lamda *= a);
            this.sommePondTrigger += lamda;
            ++k;
        }
    }
}
