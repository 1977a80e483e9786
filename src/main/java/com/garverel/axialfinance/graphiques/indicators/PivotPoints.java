/*
 * Draws pivot, resistance and support levels for the chart by grouping its bars into a larger
 * periodicity and applying one of five pivot formulas to each grouped bar. calculateFrom checks
 * that the chart and calculation periodicities can be combined, aggregates at most the last 12000
 * chart bars through TickResampler, and takes the next-to-last aggregated bar as the reference. It
 * rebuilds the seven level series only when needsRecalculation reports a change in the cached
 * keys. computeHistory then walks the aggregated bars backwards, and computePivotLevels writes
 * each bar's levels into slots counted from the end of the chart series.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PivotType;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class PivotPoints extends BaseIndicator {

    /**
     * The six level lists run parallel to the inherited ticks list, which holds the pivot itself.
     * Each index matches a chart bar, and slots without a computed level hold whatever resetSeries
     * put there.
     */
    private List<Double> r1Values = new ArrayList<Double>();
    private List<Double> r2Values = new ArrayList<Double>();
    private List<Double> r3Values = new ArrayList<Double>();
    private List<Double> s1Values = new ArrayList<Double>();
    private List<Double> s2Values = new ArrayList<Double>();
    private List<Double> s3Values = new ArrayList<Double>();
    /**
     * Same length as ticks after resetSeries. For each slot that received levels, it holds the
     * aggregated bar that follows the bar the levels were computed from.
     */
    private List<Tick> sourceTicks = new ArrayList<Tick>();
    /**
     * Cache keys read by needsRecalculation. The -1 and null starting values force a full rebuild
     * on the first call.
     */
    private long lastTickId = -1;
    private Duration lastTd = null;
    private Periodicite lastChartPeriodicite = null;
    private int lastType = -1;
    private Periodicite lastCalcPeriodicite = null;
    private Tick lastPivotTick = null;
    private int lastTickCount = -1;

    public PivotPoints() {
        super();

        code = "PIV";

        // The order of seriesData matches the order of getLineStyles: pivot, R1 to R3, then S1 to
        // S3. sourceTicks comes last and has no line style.
        seriesData = new List[]{ticks, r1Values, r2Values, r3Values, s1Values, s2Values, s3Values, sourceTicks};
        color = GraphColorPalette.getDefaultContrastColor();
        lineStyles = getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter p2 = new Parameter("param2", ParamType.PIVOT);
        p2.setKey("Type");
        p2.setNumber(PivotType.STANDARD.getIndex());

        Parameter p3 = new Parameter("param3", ParamType.PIVOT_TF);
        p3.setKey("Periode");
        p3.setNumber(3);

        Parameter p1 = new Parameter("param1", ParamType.INT);
        p1.setKey("NbrTF");
        p1.setNumber(1);
        p1.setMinimum(1d);
        return new Parameter[]{p2, p3, p1};
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{
            new LineStyle("Pivot", ChartType.LINE_UNI, getDefaultColor(), 1f, LineStyle.DASH0, true),
            new LineStyle("R1", ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), 1f, LineStyle.DASH0, true),
            new LineStyle("R2", ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), 1f, LineStyle.DASH0, true),
            new LineStyle("R3", ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), 1f, LineStyle.DASH0, true),
            new LineStyle("S1", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveColorFor(chart), 1f, LineStyle.DASH0, true),
            new LineStyle("S2", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveColorFor(chart), 1f, LineStyle.DASH0, true),
            new LineStyle("S3", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveColorFor(chart), 1f, LineStyle.DASH0, true)
        };
    }

    @Override
    public ChartType[] getLineTypes(int type) {
        return new ChartType[0];
    }

    @Override
    public boolean isAvailableFor(Periodicite p) {
        return p != Periodicite.UN_TICK;
    }

    @Override
    public void calculateFrom(ChartPanel chartPanel, Parametres p, int startindex) {
        // chart must be assigned before isSupportedCombination and loadTicks run, because both
        // read its periodicity.
        this.chart = chartPanel;
        this.priceData = chartPanel.getTicks();

        // Missing parameters are written back into p with the same defaults that getParameters
        // declares, so the getInt calls below always find a value.
        if (p.get("Type") == null) {
            p.setInt("Type", PivotType.STANDARD.getIndex());
        }

        if (p.get("Periode") == null) {
            p.setInt("Periode", 3);
        }

        PivotType pivotType = PivotType.fromIndex(p.getInt("Type"));
        Periodicite calcPeriodicite = PivotType.periodicityAt(p.getInt("Periode"));
        // On an unsupported combination, only the two periodicity keys are stored. lastPivotTick
        // and the other keys keep their values, and the series are left reset.
        if (!isSupportedCombination(pivotType, calcPeriodicite)) {
            resetSeries();
            lastCalcPeriodicite = calcPeriodicite;
            lastChartPeriodicite = chartPanel.getPeriodicite();
            return;
        }

        List<Tick> displayTicks = loadTicks();

        Tick tickReference;
        List<Tick> aggregatedTicks = new ArrayList<Tick>();

        // On fait les tests en fonction de la périodicité du graphique
        if (chartPanel.getPeriodicite().isIntraday()) {

            if (calcPeriodicite.isIntraday()) {

                // Agregation des ticks en M1, M5, etc.
                aggregatedTicks = TickResampler.resample(chartPanel.getStock(), displayTicks, calcPeriodicite);
            } else if (calcPeriodicite.isDaily()) {

                // Agregation des ticks en daily
                aggregatedTicks = TickResampler.aggregateToDaily(chartPanel.getStock(), displayTicks);
            }
        } else if (chartPanel.getPeriodicite().isDaily()) {

            // Aggregation des ticks en weekly ou monthly
            aggregatedTicks = TickResampler.resample(chartPanel.getStock(), displayTicks, calcPeriodicite);
        }

        // The reference is the bar before the last aggregated one, so at least two aggregated bars
        // are needed. Clearing lastPivotTick makes needsRecalculation return true on the next
        // call.
        if (aggregatedTicks.size() > 1) {
            tickReference = aggregatedTicks.get(aggregatedTicks.size() - 2);
        } else {
            resetSeries();
            lastPivotTick = null;
            return;
        }

        if (tickReference == null) {
            return;
        }

        // The series are rebuilt only when the instrument, duration, periodicities, type, chart
        // bar count or reference bar date has changed. Otherwise the values already stored are kept.
        if (needsRecalculation(pivotType, calcPeriodicite, tickReference.getDate(), startindex)) {
            resetSeries();

            try {
                computeHistory(pivotType, aggregatedTicks, tickReference);

                // The cache keys are stored only after computeHistory succeeds. After an exception
                // they keep their old values, and the series stay as resetSeries left them.
                lastTickId = chartPanel.getStock().getId();
                lastTd = chartPanel.getDuration();
                lastChartPeriodicite = chartPanel.getPeriodicite();
                lastType = pivotType.getIndex();
                lastCalcPeriodicite = calcPeriodicite;
                lastPivotTick = tickReference;
                lastTickCount = priceData.getTicks(chartPanel.getPeriodicite()).size();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Impossible de calculer les points pivots", ex);
            }
        }
    }

    /**
     * Returns the whole chart list when it has 12000 bars or fewer. Otherwise it returns a subList
     * view of the last 12000 bars, which is not a copy.
     */
    private List<Tick> loadTicks() {

        // On récupére jusqu'à 12000 ticks previous
        int requestedTicks = 12000;
        List<Tick> displayTicks = priceData.getTicks(chart.getPeriodicite());
        if (displayTicks.size() <= requestedTicks) {
            return displayTicks;
        } else {
            return displayTicks.subList(displayTicks.size() - requestedTicks, displayTicks.size());
        }
    }

    /**
     * Because && binds tighter than ||, dailyCase is true either for a DAILY chart with WEEKLY or
     * MONTHLY levels, or for a WEEKLY chart with MONTHLY levels. An intraday chart accepts any
     * intraday periodicity or DAILY.
     */
    private boolean isSupportedCombination(PivotType pivotType, Periodicite calcPeriodicite) {

        // Intraday > intraday et/ou daily
        boolean intradayCase = chart.getPeriodicite().isIntraday()
                && (calcPeriodicite.isIntraday() || calcPeriodicite == Periodicite.DAILY);

        // Daily > weekly et/ou monthly
        boolean dailyCase = chart.getPeriodicite() == Periodicite.DAILY
                && (calcPeriodicite == Periodicite.WEEKLY
                || calcPeriodicite == Periodicite.MONTHLY)
                || chart.getPeriodicite() == Periodicite.WEEKLY
                && calcPeriodicite == Periodicite.MONTHLY;

        return intradayCase || dailyCase;
    }

    /**
     * Returns true if any key is still unset or differs from the current instrument id, duration,
     * chart periodicity, pivot type, calculation periodicity, reference bar date or chart bar
     * count. A bar appended to the chart therefore triggers a full rebuild.
     */
    private boolean needsRecalculation(PivotType pivotType, Periodicite calcPeriodicite, Date referenceDate, int startindex) {
        return lastTickId < 0
                || lastTd == null
                || lastChartPeriodicite == null
                || lastType < 0
                || lastCalcPeriodicite == null
                || lastPivotTick == null
                || lastTickId != chart.getStock().getId()
                || !lastTd.equals(chart.getDuration())
                || !lastChartPeriodicite.equals(chart.getPeriodicite())
                || lastType != pivotType.getIndex()
                || !lastCalcPeriodicite.equals(calcPeriodicite)
                || !lastPivotTick.getDate().equals(referenceDate)
                || lastTickCount != priceData.getTicks(chart.getPeriodicite()).size();
    }

    /**
     * Aggregated bars dated after the reference are skipped. The reference itself gets
     * computedCount 0 and is written to the last chart slot, and each earlier aggregated bar goes
     * one chart slot further back. Example: with 10 aggregated bars, bar 8 fills the last slot,
     * bar 7 the one before it, and so on.
     */
    private void computeHistory(PivotType pivotType, List<Tick> aggregatedTicks, Tick referenceTick) {
        int computedCount = 0;

        for (int index = aggregatedTicks.size() - 1; index >= 0; index--) {
            Tick tick = aggregatedTicks.get(index);
            if (tick.getDate().after(referenceTick.getDate())) {
                continue;
            }

            computePivotLevels(pivotType, tick.getOpen(), tick.getHigh(), tick.getLow(), tick.getClose(), computedCount);
            // The guard skips the write once computedCount reaches the length of sourceTicks,
            // which avoids a negative index.
            if (sourceTicks.size() - 1 - computedCount >= 0) {
                sourceTicks.set(sourceTicks.size() - 1 - computedCount, aggregatedTicks.get(index + 1));
            }

            computedCount++;
            // The check runs after the increment, so at most 51 aggregated bars are turned into
            // levels.
            if (computedCount > 50) {
                return;
            }
        }
    }

    /**
     * Example with high 110, low 90, close 100: STANDARD gives p 100, r1 110, s1 90, r2 120, s2
     * 80, r3 130, s3 70; FIBONACCI gives r1 107.64, r2 112.36, r3 120; CAMARILLA uses the close
     * and gives r1 about 101.83, r2 about 103.67, r3 105.5.
     */
    private void computePivotLevels(PivotType pivotType, double open, double high, double low, double close, int index){
        double p = 0.0;
        double r1 = 0.0;
        double r2 = 0.0;
        double r3 = 0.0;
        double s1 = 0.0;
        double s2 = 0.0;
        double s3 = 0.0;

        if (pivotType == PivotType.STANDARD) {
            p = (high + low + close) / 3.0;
            r1 = 2.0 * p - low;
            s1 = 2.0 * p - high;
            r2 = p + (high - low);
            s2 = p - (high - low);
            r3 = high + 2.0 * (p - low);
            s3 = low - 2.0 * (high - p);
        } else if (pivotType == PivotType.FIBONACCI) {
            p = (high + low + close) / 3.0;
            r1 = p + 0.382 * (high - low);
            s1 = p - 0.382 * (high - low);
            r2 = p + 0.618 * (high - low);
            s2 = p - 0.618 * (high - low);
            r3 = p + 1 * (high - low);
            s3 = p - 1 * (high - low);
        } else if (pivotType == PivotType.CAMARILLA) {
            p = (high + low + close) / 3.0;
            r1 = close + (high - low) * 1.1 / 12.0;
            s1 = close - (high - low) * 1.1 / 12.0;
            r2 = close + (high - low) * 1.1 / 6.0;
            s2 = close - (high - low) * 1.1 / 6.0;
            r3 = close + (high - low) * 1.1 / 4.0;
            s3 = close - (high - low) * 1.1 / 4.0;
        } else if (pivotType == PivotType.WOODIES) {
            p = (high + low + 2.0 * close) / 4.0;
            r1 = 2.0 * p - low;
            s1 = 2.0 * p - high;
            r2 = p + (high - low);
            s2 = p - (high - low);
        } else if (pivotType == PivotType.DEMARK) {
            // DeMark picks x according to whether the bar closed below, above or at its open.
            // Example with open 95, high 110, low 90, close 100: x is 220+90+100 = 410, so p is
            // 102.5, r1 is 115 and s1 is 95.
            double x;
            if (close < open) {
                x = high + 2.0 * low + close;
            } else if (close > open) {
                x = 2 * high + low + close;
            } else {
                x = high + low + 2 * close;
            }
            p = x / 4.0;
            r1 = x / 2.0 - low;
            s1 = x / 2.0 - high;
        }

        // If index would point before the first chart slot, meaning there are more aggregated bars
        // than chart bars, every series is reset instead of being written.
        if (ticks.size() - 1 - index >= 0) {

            ticks.set(ticks.size() - 1 - index, p);
            r1Values.set(r1Values.size() - 1 - index, r1);
            r2Values.set(r2Values.size() - 1 - index, r2);
            r3Values.set(r3Values.size() - 1 - index, r3);
            s1Values.set(s1Values.size() - 1 - index, s1);
            s2Values.set(s2Values.size() - 1 - index, s2);
            s3Values.set(s3Values.size() - 1 - index, s3);
        } else {
            resetSeries();
        }
    }

    /**
     * sourceTicks is refilled with one null per ticks entry after resetTicks runs. This keeps the
     * slot arithmetic in computeHistory and computePivotLevels consistent across all eight lists.
     */
    private void resetSeries() {
        resetTicks();
        resize(r1Values);
        resize(r2Values);
        resize(r3Values);
        resize(s1Values);
        resize(s2Values);
        resize(s3Values);
        sourceTicks.clear();
        for (int i = 0; i < ticks.size(); i++) {
            sourceTicks.add(null);
        }
    }
}
