/*
 * Draws a moving average of closing prices, using one of ten averaging methods chosen by the
 * "Type" parameter. calculateFrom keeps the chart panel and its bars, resets the output list, then
 * writes one value per bar. A full arithmetic recompute from bar 0 uses a running sum. Every other
 * case asks a series object from createAverageCalculator for each bar from the given index onward,
 * and stores null wherever that object throws.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.AdaptiveMovingAverage;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;
import com.garverel.commun.indicators.averages.HullMovingAverage;
import com.garverel.commun.indicators.averages.LinearWeightedAverage;
import com.garverel.commun.indicators.averages.ParabolicWeightedAverage;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.commun.indicators.averages.TriangularMovingAverage;
import com.garverel.commun.indicators.averages.VolumeWeightedAverage;
import com.garverel.commun.indicators.averages.WilderAverage;
import com.garverel.commun.indicators.averages.ZeroLagMovingAverage;

import java.util.List;

public class MovingAverageIndicator2 extends BaseIndicator {

    /**
     * The indicator exposes one output series, the inherited ticks list, so seriesData wraps only
     * that list. The line styles are built in the constructor so a style exists before any
     * calculation runs.
     */
    public MovingAverageIndicator2() {
        this.code = "MM";
        this.seriesData = new List[] { this.ticks };
        this.color = GraphColorPalette.getDefaultContrastColor();
        this.lineStyles = this.getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        // The keys "Periode" and "Type" must match the names calculateFrom reads. The period
        // starts at 10 and cannot go below 1.
        final Parameter period = new Parameter("param1", ParamType.INT);
        period.setKey("Periode");
        period.setMinimum(1.0);
        period.setNumber(10.0);

        // The type is read back later as an integer index through MovingAverageType.fromIndex, so
        // its default ARITH selects the running-sum path.
        final Parameter type = new Parameter("param2", ParamType.MOVAVER);
        type.setKey("Type");
        type.setValue(MovingAverageType.ARITH);
        return new Parameter[] { period, type };
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_BI, this.getDefaultColor(), this.getLineWidth(), LineStyle.DASH0) };
    }

    @Override
    public ChartType[] getLineTypes(final int style) {
        return new ChartType[] { ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI };
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void calculateFrom(final ChartPanel panel, final Parametres params, final int index) {
        this.chart = panel;
        this.priceData = panel.getTicks();
        // The price field is fixed to the close; no parameter selects another field.
        final int period = params.getInt("Periode");
        final MovingAverageType type = MovingAverageType.fromIndex(params.getInt("Type"));
        final int priceField = PriceField.CLOSE.getIndex();
        this.resetTicks();
        // The running sum is used only for a full recompute from bar 0. A partial recompute of
        // ARITH starts later and goes through SimpleMovingAverage, so it needs no sum built from
        // the earlier bars.
        if (type == MovingAverageType.ARITH && index == 0) {
            this.calculateArithmetic(index, period, priceField);
        } else {
            final Series calculator = this.createAverageCalculator(type, priceField, period);
            for (int i = index; i < this.priceData.size(); ++i) {
                try {
                    // This uses set, not add, so each bar's slot is replaced in place. An index
                    // error from set lands in the catch, and the bound check there keeps the catch
                    // from throwing again.
                    this.ticks.set(i, calculator.valueAt(i));
                } catch (final Exception e) {
                    if (i >= 0 && i < this.ticks.size()) {
                        this.ticks.set(i, null);
                    }
                }
            }
        }
    }

    /**
     * The period and price field pass straight to the chosen average. A type with no case below
     * throws UnsupportedOperationException.
     */
    protected Series createAverageCalculator(final MovingAverageType type, final int priceField, final int period) {
        // The close series reads bars lazily through getTick, so a calculator sees the current bar
        // list each time it is asked for a value.
        final TickPriceSeries prix = new TickPriceSeries(this.priceData::getTick, priceField);

        switch (type) {
            case ARITH:
                return new SimpleMovingAverage(prix, period);
            case WEIGHT:
                return new LinearWeightedAverage(prix, period);
            case EXPON:
                return new ExponentialWindowAverage(prix, period);
            case SMOMAV:
                return new WilderAverage(prix, period);
            case VARIA:
                return new AdaptiveMovingAverage(prix, period);
            case TRIANG:
                return new TriangularMovingAverage(prix, period);
            case VOLADJ:
                // The volume-weighted average gets the raw tick accessor and the field index
                // instead of the close series, because it needs each bar's volume as well as its
                // price.
                return new VolumeWeightedAverage(this.priceData::getTick, period, priceField);
            case ZLMME:
                return new ZeroLagMovingAverage(prix, period);
            case HULL:
                return new HullMovingAverage(prix, period);
            case ENDPOINT:
                return new ParabolicWeightedAverage(prix, period);

            default: throw new UnsupportedOperationException();
        }


    }

    /**
     * The method only does work when index is 0. Slots below period are never written here, and
     * slot period-1 is not written either, because the first stored value lands at bar period.
     */
    private void calculateArithmetic(final int index, final int period, final int on) {
        if (index == 0) {
            double avr = 0.;
            // This seeds the sum with bars 0 to period-1, treating missing bars as zero.
            for (int i = 0; i < period; ++i) {
                final Tick tick = this.priceData.getTick(i);
                if (tick != null) {
                    avr += tick.getPrix(on);
                }
            }
            for (int i = period; i < this.priceData.size(); ++i) {
                final Tick tick0 = this.priceData.getTick(i - period);
                final Tick tick2 = this.priceData.getTick(i);
                // Slides the window one bar: with period 3 and closes 1,2,3,4 the sum goes from 6
                // to 6-1+4 = 9, giving 3.0 at bar 3. A null edge bar adds or removes nothing.
                if (tick0 != null) {
                    avr -= tick0.getPrix(on);
                }
                if (tick2 != null) {
                    avr += tick2.getPrix(on);
                }
                // If either edge bar is null that point is skipped.
                if (tick0 == null || tick2 == null) {
                    continue;
                }
                if (i < this.ticks.size()) {
                    this.ticks.set(i, avr / period);
                }
            }
        }
    }

}
