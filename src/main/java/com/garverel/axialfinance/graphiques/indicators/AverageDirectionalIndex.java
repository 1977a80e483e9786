/*
 * Computes a trend-strength line from directional movement and stores it in ticks, one value per
 * chart bar. calculateFrom sizes six per-bar work lists, then computeAll runs three passes in a
 * fixed order. The first records each bar's raw plus movement, minus movement and true range. The
 * second smooths each of those series, and the third smooths the DX value derived from the
 * smoothed series. Each smoothing step is ((periods − 1) × previous + new) / periods. Every pass
 * can resume at startIndex by taking its running value from the bar before it, so the work lists
 * must keep their earlier entries between calls.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.TrueRange;

import java.util.ArrayList;
import java.util.List;

public class AverageDirectionalIndex extends BaseIndicator {
    /**
     * Raw per-bar inputs, indexed like the chart's bars; a slot stays null when no previous bar
     * was available to compare with.
     */
    protected List<Double> plusDm = new ArrayList<>();
    protected List<Double> minusDm = new ArrayList<>();
    protected List<Double> trueRange = new ArrayList<>();
    /**
     * Running smoothed values of the three raw lists, read back at startIndex − 1 to seed a
     * resumed run.
     */
    protected List<Double> smoothedPlusDm = new ArrayList<>();
    protected List<Double> smoothedMinusDm = new ArrayList<>();
    protected List<Double> smoothedTrueRange = new ArrayList<>();
    protected int barOffset;

    public AverageDirectionalIndex() {
        code = "ADX";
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
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode");
        param1.setMinimum(1);
        param1.setNumber(14.0);
        return new Parameter[] {param1};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("entier");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
                new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_BI, GraphColorPalette.getAccentColor(), getLineWidth(), LineStyle.DASH0),
        };
    }

    @Override
    public ChartType[] getLineTypes(int p) {
        return new ChartType[] {
                ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.HISTO_UNI, ChartType.HISTO_UNI_VAR_PRICE, ChartType.HISTO_BI_VAR_PRICE, ChartType.HISTO_BI_SIGN, ChartType.HISTO_BI_SIGN_VAR, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI, ChartType.PEAK_AREA, ChartType.OUT,
        };
    }

    @Override
    public double[] getLevels() {
        return new double[] {25, 0};
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param, int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        int periods = param.getInt("Periode");
        setLabel(param);
        prepareBuffers(startIndex);
        computeAll(periods, startIndex);
    }

    /**
     * The order is required: smoothing reads the raw lists filled by the first pass, and smoothDx
     * reads the smoothed lists filled by the second.
     */
    protected void computeAll(int periods, int startIndex) {
        resetTicks();
        computeDirectionalMovement(startIndex);
        smoothDirectionalMovement(periods, startIndex);
        smoothDx(periods, startIndex);
    }

    /**
     * Seeds the running ADX from the value already stored for the bar before startIndex, or from 0
     * on a full run or when that value is null.
     */
    protected void smoothDx(int periods, int startIndex) {
        double adx = 0;
        if (startIndex > 0) {
            Double val = (Double) ticks.get(startIndex - 1);
            if (val != null) {
                adx = val;
            }
        }
        for (int p = startIndex; p < priceData.size(); p++) {
            try {
                // With periods 14, a previous ADX of 20 and a DX of 34, the result is (13 × 20 +
                // 34) / 14 = 21.
                adx = ((periods - 1) * adx + computeDx(p)) / periods;
                this.ticks.set(p, adx);
            } catch (Exception ex) {
                if (p >= 0 && p < this.ticks.size()) {
                    this.ticks.set(p, null);
                }
            }
        }
    }

    /**
     * A full run discards earlier work. A resumed run keeps the existing entries and only pads
     * each list with nulls up to the current bar count.
     */
    protected void prepareBuffers(int startIndex) {
        if (startIndex == 0) {
            plusDm.clear();
            minusDm.clear();
            trueRange.clear();
            smoothedPlusDm.clear();
            smoothedMinusDm.clear();
            smoothedTrueRange.clear();
        }
        int s = plusDm.size();
        for (int p = s; p < chart.getTicks().size(); p++) {
            plusDm.add(null);
        }
        s = minusDm.size();
        for (int p = s; p < chart.getTicks().size(); p++) {
            minusDm.add(null);
        }
        s = trueRange.size();
        for (int p = s; p < chart.getTicks().size(); p++) {
            trueRange.add(null);
        }
        s = smoothedPlusDm.size();
        for (int p = s; p < chart.getTicks().size(); p++) {
            smoothedPlusDm.add(null);
        }
        s = smoothedMinusDm.size();
        for (int p = s; p < chart.getTicks().size(); p++) {
            smoothedMinusDm.add(null);
        }
        s = smoothedTrueRange.size();
        for (int p = s; p < chart.getTicks().size(); p++) {
            smoothedTrueRange.add(null);
        }
    }

    protected void setLabel(Parametres param) {
        int periods = param.getInt("Periode");
        // Set label
        label = getLabel() + " " + periods + " " + Messages.getLocalizedString("word.periods");
    }

    /**
     * With +DI 30 and −DI 10, DX = 100 × |30 − 10| / |30 + 10| = 50. A zero sum, or the NaN that
     * 0/0 gives when true range and movement are both zero, yields 0.
     */
    private double computeDx(int i) {
        double pdi = computePlusDi(i);
        double mdi = computeMinusDi(i);
        double dx = 0.0;
        if (pdi + mdi != 0.0 && !Double.isNaN(pdi + mdi)) {
            dx = 100.0 * Math.abs(pdi - mdi) / Math.abs(pdi + mdi);
        }
        return dx;
    }

    /**
     * Unboxes both smoothed values, so a null slot throws a NullPointerException, which smoothDx
     * catches.
     */
    protected double computePlusDi(int i) {
        return 100.0 * smoothedPlusDm.get(i) / smoothedTrueRange.get(i);
    }

    protected double computeMinusDi(int i) {
        return 100.0 * smoothedMinusDm.get(i) / smoothedTrueRange.get(i);
    }

    protected void smoothDirectionalMovement(int periods, int startIndex) {
        smoothSeries(plusDm, smoothedPlusDm, periods, startIndex);
        smoothSeries(minusDm, smoothedMinusDm, periods, startIndex);
        smoothSeries(trueRange, smoothedTrueRange, periods, startIndex);
    }

    /**
     * The running value carries across null inputs: a null raw entry writes null at that bar but
     * leaves smoothed unchanged for the next non-null one.
     */
    private void smoothSeries(List<Double> data, List<Double> destinationData, int periods, int startIndex) {
        double smoothed = 0.0;
        if (startIndex > 0) {
            Double val = destinationData.get(startIndex - 1);
            if (val != null) {
                smoothed = val;
            }
        }
        for (int p = startIndex; p < priceData.size(); p++) {
            if (p >= 0 && p < data.size()) {
                Double dyn = data.get(p);
                if (dyn != null) {
                    smoothed = ((periods - 1) * smoothed + dyn) / periods;
                    destinationData.set(p, smoothed);
                } else {
                    destinationData.set(p, null);
                }
            }
        }
    }

    protected void computeDirectionalMovement(int startIndex) {
        TrueRange range = new TrueRange(priceData::getTick);
        Tick lastTick = startIndex > 0 ? priceData.getTick(startIndex - 1) : null;
        // On a resumed run lastTick starts at the bar before startIndex, so the bar at startIndex
        // gets its movement too. On a full run the first bar gets no movement.
        for (int i1 = startIndex; i1 < priceData.size(); i1++) {
            Tick t1 = priceData.getTick(i1);
            if (lastTick != null) {
                double deltaHigh = t1.getHigh() - lastTick.getHigh();
                double deltaLow = lastTick.getLow() - t1.getLow();
                // Only the larger of the two moves counts, and only if it is positive. For
                // example, a high going from 10 to 12 and a low going from 8 to 9 give deltaHigh 2
                // and deltaLow −1, so plus 2 and minus 0. Equal moves give 0 to both.
                plusDm.set(i1, deltaHigh > deltaLow ? Math.max(0, deltaHigh) : 0.0);
                minusDm.set(i1, deltaLow > deltaHigh ? Math.max(0, deltaLow) : 0.0);
                trueRange.set(i1, range.valueAt(i1));
            }
            lastTick = t1;
        }
    }
}
