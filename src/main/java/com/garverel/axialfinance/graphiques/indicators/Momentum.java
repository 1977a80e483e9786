package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class Momentum extends BaseIndicator {

	public Momentum() {
		super();
		code = "MOM";

		// A single series for this indicator:
		seriesData = new List[] { this.ticks };

		color = GraphColorPalette.getDefaultContrastColor();
	}

	@Override
	public int getPrecision() {
		return 1;
	}

	@Override
	public boolean isOscillator() {
		return true;
	}

	/**
	 * Returns an array of calculation parameters (one element in our case). In
	 * this case: a <code>ParamType.INT</code> called <i>Period</i> with a
	 * minimum of 1, default to 10
	 */
	@Override
	public Parameter[] getParameters() {
		final Parameter param0 = new Parameter("param1", ParamType.INT);
		param0.setKey("Periode");
		param0.setMinimum(1.0);
		param0.setNumber(10.0);
		return new Parameter[] { param0 };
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
		// Only one simplest line style.
		LineStyle[] styles = { new LineStyle(
				code,
				ChartType.LINE_BI,
				getDefaultColor(),
				getLineWidth(),
				LineStyle.DASH0)};
		return styles;
	}

	@Override
	public void calculateFrom(ChartPanel chartPanel, final Parametres params, final int min) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();
		// No lower bound is applied here; the parameter's minimum of 1 is the only guard against a
		// zero or negative period.
		final int period = params.getInt("Periode");
		buildLabel(params);
		resetTicks();
		for (int i = min; i < this.priceData.getTickCount(); i++) {
			try {
				// Difference between the close at i and the close at
				// i-period
				this.ticks.set(i,
						this.priceData.getTick(i).getClose()
								- this.priceData.getTick(i - period).getClose());
			} catch (final Exception ex) {
				// The guard keeps a failed index beyond the series size from throwing a second
				// time.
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
		final int period = params.getInt("Periode");
		// Build the indicator's label
		if (this.chart.getVisibleBars() == ChartPanel.initialIndex)
			this.label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods"); 
		else
			this.label = getLabel() + " " + period;
	}

}
