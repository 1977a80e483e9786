/*
 * Plots each bar's traded volume and a simple average of volume over a chosen number of bars.
 * calculateFrom fills the inherited ticks list with volumes and volumeAverages with averageVolume
 * results, from the given index to the last bar, and then builds the label. The constructor
 * registers both lists as seriesData, so they are filled in place.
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

import java.util.ArrayList;
import java.util.List;

public class VolumeIndicator extends BaseIndicator {

	private List<Double> volumeAverages = new ArrayList<>();

	public VolumeIndicator() {
		code = "VOL";
		seriesData = new List[] {ticks, volumeAverages};
		color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 2;
	}
	
	@Override
	public Parameter[] getParameters() {
		Parameter param = new Parameter("param1", ParamType.INT);
		param.setKey("Periode");
		param.setMinimum(1.0);
		param.setNumber(5.0);
		return new Parameter[] {param};
	}
	
	@Override
	public GraphIndicatorFormat getDrawingStyle() {
	    super.getDrawingStyle();
	    plotSettings.setAlignment(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(false);
        return plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
				new LineStyle("VOL", ChartType.HISTO_BI_VAR_PRICE, getDefaultColor(), 1.0F, LineStyle.DASH0),
				new LineStyle("MM", ChartType.LINE_UNI, getDefaultColor(), 1.0F, LineStyle.DASH2, true, false)};
	}
	
	/**
	 * For number 1, a fixed list of ten chart types is offered. Any other number falls back to
	 * BaseIndicator.
	 */
	@Override
    public ChartType[] getLineTypes(int number) {
		if (number == 1)
			return new ChartType[] {ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.HISTO_UNI, ChartType.HISTO_UNI_VAR_PRICE,
					ChartType.HISTO_BI_VAR_PRICE, ChartType.HISTO_BI_SIGN, ChartType.HISTO_BI_SIGN_VAR, ChartType.DOT_UNI, 
					ChartType.MOUNTAIN_UNI, ChartType.OUT};
		else
			return super.getLineTypes(number);
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres paramOptions, int index) {
		this.chart = chart;
		priceData = chart.getTicks();
		int period = paramOptions.getInt("Periode");
		// A zero period is replaced by the default of 5, which keeps the average's divisor
		// non-zero.
		if (period == 0)
			period = 5;
		resetTicks();
		resize(volumeAverages);

		// If a lookup for a bar throws, null is stored at that bar and the loop goes on.
		for (int current = index; current < priceData.getSize(); current++) {
			try {
				ticks.set(current, (double) priceData.getTick(current).getVolume());
			} catch (Exception e) {
				if (current >= 0 && current < ticks.size())
					ticks.set(current, null);
			}
			try {
				volumeAverages.set(current, averageVolume(current, period));
			} catch (Exception e) {
				if (current >= 0 && current < ticks.size())
					volumeAverages.set(current, null);
			}
		}
		chart.getVisibleBars();
		label = getLabel()+"  - " + Messages.getLocalizedString("word.average") + " "+period+ " " + Messages.getLocalizedString("word.periods");
	}

	/**
	 * Sums volume over the period bars ending at currentIndex. A null tick adds zero but still
	 * counts in the divisor, so volumes 100, 200, null, 400, 500 over 5 give 240 rather than 300.
	 */
	private double averageVolume(int currentIndex, int period) {
		double averageValue = 0;
		for (int i = currentIndex - period + 1; i <= currentIndex; i++) {
			Tick item = priceData.getTick(i);
			averageValue += item != null ? item.getVolume() : 0;
		}
		averageValue = averageValue / period;
		return averageValue;
	}

}
