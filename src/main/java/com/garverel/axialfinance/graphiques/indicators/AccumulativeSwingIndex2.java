package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class AccumulativeSwingIndex2 extends BaseIndicator {

	public AccumulativeSwingIndex2() {
		super();
		code = "ADWP";
		seriesData = new List[] { this.ticks };
	}

	@Override
	public int getPrecision() {
		return 1;
	}

	@Override
	public Parameter[] getParameters() {
		return new Parameter[] {  };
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
		final String generalStyle = Messages.getLocalizedString("word.style");
		LineStyle[] styles = {
				new LineStyle(
						generalStyle, 
						ChartType.MOUNTAIN_UNI, 
						getDefaultColor(),
						getLineWidth(),
						LineStyle.DASH0) };
		return styles;
	}

	@Override
	public void calculateFrom(ChartPanel chartPanel, final Parametres params, final int min) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks(); 
		buildLabel(params);
		resetTicks(); // clean ticks array stored as a data member
		// The sum restarts at zero on each calculation, starting from min, not from the first
		// tick.
		double adiValue1 = 0.0; // Set the first value to zero
		for (int i = min; i < this.priceData.getTickCount(); i++) {
			try {
				// The running value is carried from one tick to the next; when a tick fails, the
				// sum keeps its previous value for the next tick.
				adiValue1 = accumulateSwing(adiValue1, i);
				this.ticks.set(i, adiValue1);
			} catch (final Exception ex) {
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
	private void buildLabel(final Parametres params) {
		this.label = getLabel();
	}

	/**
	 * Adds the swing of the tick at the given index to the accumulated value.
	 * 
	 * @param AI
	 *            previous accumulated swing
	 * @param i
	 *            index in the tick array
	 * @return new accumulated swing value
	 */
	private double accumulateSwing(final double AI, final int i) {
		double value = AI;
		final double close = this.priceData.getTick(i).getClose();
		// At index 0 there is no previous tick, so the first tick in range may fail and be left
		// empty.
		final double closeYesterday = this.priceData.getTick(i - 1).getClose();
		final double high = this.priceData.getTick(i).getHigh();
		final double low = this.priceData.getTick(i).getLow();
		// An up close adds its distance above the lower of yesterday's close and today's low; a
		// down close adds its (negative) distance below the higher of yesterday's close and
		// today's high. An unchanged close adds nothing.
		if (close > closeYesterday) {
			value += close - Math.min(closeYesterday, low);
		} else if (close < closeYesterday) {
			value += close - Math.max(closeYesterday, high);
		}
		return value;
	}
}
