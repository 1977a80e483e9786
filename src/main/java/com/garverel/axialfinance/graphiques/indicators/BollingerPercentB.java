/*
 * Computes Bollinger %B, shown as a separate oscillator panel with three-digit precision. For each
 * tick from min onward it gives the close's position between two bands, set StDev standard
 * deviations above and below a simple moving average of the price field chosen by Prix.
 * calculateFrom reads Periode, StDev and Prix, builds the label and calls resetTicks. It then
 * fills this.ticks index by index from average and deviation series that are evaluated on demand.
 * Failed or non-finite results are stored as null.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.text.NumberFormat;
import java.util.List;

/**
 * A general class for calculating %B, a sub-indicator of
 * Bollinger Bands (superimposed indicator).
 */

public class BollingerPercentB extends BollingerBandsIndicator {

	public BollingerPercentB() {
		super();
		code = "BPB";

		// A single series for this indicator:
		seriesData = new List[] {this.ticks};
		this.lineStyles = this.getLineStyles();
		
	}

	/**
	 * Only 3-digit precision.
	 */
	@Override
	public int getPrecision() {
		return 3;
	}

	/**
	 * %B is an oscillator
	 */
	@Override
	public boolean isOscillator() {
		return true;
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("entier");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(true);
		return plotSettings;
	}

	/**
	 * Draw %B curve in a separated panel
	 */
	@Override
	public boolean isOverlay() {
		return false;
	}

	@Override
	public LineStyle[] getLineStyles() {
		LineStyle[] styles = {
				new LineStyle(
						code,
						ChartType.LINE_UNI,
						getDefaultColor(),
						getLineWidth(),
						LineStyle.DASH0) };
		return styles;
	}


	@Override
	public ChartType[] getLineTypes(final int index) {
		// The index argument is not used, so every line offers the same nine chart types.
		ChartType[] chartTypes = { ChartType.LINE_UNI, ChartType.LINE_BI,
				ChartType.HISTO_UNI, ChartType.HISTO_UNI_VAR_PRICE,
				ChartType.HISTO_BI_VAR_PRICE,
				ChartType.HISTO_BI_SIGN, ChartType.HISTO_BI_SIGN_VAR, 
				ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI };
		return chartTypes;
	}

	@Override
	public void calculateFrom(ChartPanel chartPanel, final Parametres params, final int min) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();
		int period = params.getInt("Periode");
		// A non-positive Periode is raised to 1 so the average and deviation windows never get a
		// zero or negative length. buildLabel reads the raw parameter, so the label still shows
		// the value as entered.
		if (period <= 0)
			period = 1;
		final double stdev = params.getDouble("StDev");
		final int priceAttribute = params.getInt("Prix");
		buildLabel(params);
		resetTicks();
		// Selected price of each tick
		TickPriceSeries pricesValue = new TickPriceSeries(this.priceData::getTick, priceAttribute);
		// Moving average of the price
		Series avg = new SimpleMovingAverage(pricesValue, period);
		Series stdDev = new StandardDeviation(pricesValue, period);

		for (int i = min; i < this.priceData.getTickCount(); i++) {
			try {
				
				double value = avg.valueAt(i);
				double stdDeviation = stdDev.valueAt(i);
				// Tick at the current index
				Tick avgTick = this.priceData.getTick(i);
				// Example: an average of 100, a deviation of 2 and StDev 2 give bands of 104 and
				// 96.
				double topBand = value + (stdev * stdDeviation);
				double bottomBand = value - (stdev * stdDeviation);
				// %B curve
				double pb = (avgTick.getClose() - bottomBand) / (topBand - bottomBand);
				// A flat window (zero deviation) or StDev 0 makes the band width zero. Double
				// division then gives NaN or infinity instead of throwing, so those cases are
				// stored as null here.
				this.ticks.set(i, Double.isNaN(pb) || Double.isInfinite(pb) ? null : pb);
			} catch (Exception ex) {
				// Any exception from evaluating index i leaves a null there. The bounds check
				// keeps the handler itself from throwing.
				if (i >= 0 && i < this.ticks.size())
					this.ticks.set(i, null);
			}
		}
	}

	/**
	 * Builds the indicator's label.
	 *
	 * @param params
	 *            arguments to format the label
	 */
	protected void buildLabel(final Parametres params) {
		final int period = params.getInt("Periode");
		final double stdDev = params.getDouble("StDev");
		final int priceAttribute = params.getInt("Prix");
		final StringBuffer s = new StringBuffer();
		s.append(getLabel());
		s.append(" (");
		s.append(period);
		s.append(", ");
		// NumberFormat.getInstance() formats with the default locale, so StDev 2.5 may appear as
		// 2,5. The finished label reads like "<label> (20, 2, <price name>)".
		s.append(NumberFormat.getInstance().format(stdDev));
		s.append(", ");
		final PriceField pa = PriceField.fromIndex(priceAttribute);
		s.append(pa.getDisplayName());
		s.append(")");
		this.label = s.toString();
	}
}
