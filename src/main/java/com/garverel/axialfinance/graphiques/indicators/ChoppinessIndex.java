/*
 * Computes a Choppiness Index for each tick: 100 times log10 of the true range summed over Periode
 * ticks, divided by the highest high minus the lowest low over the same window, all divided by
 * log10(Periode). calculateFrom builds this series once through createChoppinessFunction. It then
 * evaluates the series for each index from min and stores the result in ticks, and sets the label
 * last. getLevels supplies 61.8 and 38.2 as the indicator's levels. The default line style is a
 * peak area in the accent color.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.MaxOverWindow;
import com.garverel.commun.indicators.MinOverWindow;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.SumOverWindow;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.TrueRange;

import java.util.List;

public class ChoppinessIndex extends BaseIndicator {

	public ChoppinessIndex() {
		super();
		code = "CPN";
		seriesData = new List[] { ticks };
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
		// The single INT parameter is keyed Periode, with minimum 1 and default 14. calculateFrom
		// reads it through getInt.
		final Parameter param0 = new Parameter("param1", ParamType.INT);
		param0.setKey("Periode");
		param0.setMinimum(1.0);
		param0.setNumber(14.0);
		return new Parameter[] { param0 };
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
		LineStyle[] styles = { new LineStyle(
				Messages.getLocalizedString("word.style"), 
				ChartType.PEAK_AREA, 
				GraphColorPalette.getAccentColor(),
				getLineWidth(), LineStyle.DASH0) };
		return styles;
	}

	@Override
	public ChartType[] getLineTypes(final int index) {
		// The index argument is ignored. Every line gets these ten types, including PEAK_AREA,
		// which the default style uses.
		final ChartType[] chartTypes = { ChartType.LINE_UNI, ChartType.LINE_BI,
				ChartType.HISTO_UNI, ChartType.HISTO_UNI_VAR_PRICE,
				ChartType.HISTO_BI_VAR_PRICE,
				ChartType.HISTO_BI_SIGN, ChartType.HISTO_BI_SIGN_VAR, 
				ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI,
				ChartType.PEAK_AREA };
		return chartTypes;
	}

	@Override
	public double[] getLevels() {
		final double[] values = { 61.8, 38.2 };
		return values;
	}

	
	@Override
	public void calculateFrom(ChartPanel chartPanel, Parametres params, final int min) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();
		// Periode is used as read, with no clamping in this method.
		final int period = params.getInt("Periode");
		resetTicks();
		Series choppiness = createChoppinessFunction(period);

        for (int i = min; i < priceData.getTickCount(); i++) {
            try {
                // Values are stored as returned, so a non-finite result stays in ticks. Only a
                // thrown exception produces null.
                ticks.set(i, choppiness.valueAt(i));
            } catch (final Exception ex) {
                if (i >= 0 && i < ticks.size())
                    ticks.set(i, null);
            }
        }
		this.label = getLabel() + " - " + period + " " + Messages.getLocalizedString("word.periods");
	}

    private Series createChoppinessFunction(int period) {
        // High and low prices are read per tick through TickPriceSeries and wrapped in
        // CachedSeries before the window maximum and minimum are taken over them.
        CachedSeries maxHigh = new CachedSeries(new TickPriceSeries(this.priceData::getTick, PriceField.HIGH.getIndex()));
        CachedSeries minLow = new CachedSeries(new TickPriceSeries(this.priceData::getTick, PriceField.LOW.getIndex()));
        MaxOverWindow maxRange = new MaxOverWindow(maxHigh, period);
        MinOverWindow minRange = new MinOverWindow(minLow, period);
        // The true range of each tick, summed over period ticks, forms the numerator of the ratio.
        SumOverWindow sumRange = new SumOverWindow(new TrueRange(this.priceData::getTick), period);
        return index -> {
            double atr = sumRange.valueAt(index);
            double length = maxRange.valueAt(index) - minRange.valueAt(index);
            // Example: with period 14, a true-range sum of 50 and a high-low span of 20, the
            // result is 100 * log10(2.5) / log10(14) ≈ 100 * 0.398 / 1.146 ≈ 34.7. With period 1
            // the divisor log10(1) is 0, and a zero span also divides by zero. Both give infinite
            // or NaN values rather than exceptions.
            return 100.0 * Math.log10(atr / length) / Math.log10(period);
        };
    }
}
