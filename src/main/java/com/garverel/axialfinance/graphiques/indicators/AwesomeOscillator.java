/*
 * Computes, for each tick from a start index, the difference between a short and a long simple
 * moving average of the tick's median price, and stores it in ticks, the only plotted series.
 * getParameters declares the two integer periods (defaults 5 and 34). calculateFrom reads them
 * back by the same keys, builds the averages as lazy series and fills ticks. It then sets the
 * label through setTitle. The other overrides give fixed display settings: precision 1, oscillator
 * mode and a histogram line style.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.awt.Color;
import java.util.List;

public class AwesomeOscillator extends BaseIndicator {
	
	public AwesomeOscillator() {
		code = "AOO";
		// The only series handed to the chart is ticks, so whatever calculateFrom writes there is
		// what gets drawn.
		seriesData = new List[] { ticks };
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
		// These key strings must stay identical to the ones read with param.getInt in
		// calculateFrom, since the values are looked up by key.
		param1.setKey("Periode Ct");
		param1.setMinimum(1);
		param1.setNumber(5);

		Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey("Periode Lt");
		param2.setMinimum(1);
		param2.setNumber(34);

		return new Parameter[] { param1, param2 };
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
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.HISTO_BI_VAR_PRICE,
				Color.BLACK, 1f, LineStyle.DASH0) };
	}

	@Override
	public ChartType[] getLineTypes(int index) {
		return new ChartType[] { ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.HISTO_UNI,
				ChartType.HISTO_UNI_VAR_PRICE, ChartType.HISTO_BI_VAR_PRICE, ChartType.HISTO_BI_SIGN,
				ChartType.HISTO_BI_SIGN_VAR, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI, ChartType.PEAK_AREA,
				ChartType.OUT };
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres param, int ti) {
		this.chart = chart;
		priceData = chart.getTicks();
		int p = param.getInt("Periode Ct");
		int pl = param.getInt("Periode Lt");
		// The median field's index makes TickPriceSeries yield each tick's median, so both
		// averages run on the median price.
		int type = PriceField.MEDIAN.getIndex();

		setTitle(p, pl);

		// The loop below writes with set rather than add, which only works on slots already
		// present in ticks; resetTicks runs first for that.
		resetTicks();

		// Short average of the median price minus its long average
		Series prix = new TickPriceSeries(priceData::getTick, type);
		Series m1 = new SimpleMovingAverage(prix, p);
		Series m2 = new SimpleMovingAverage(prix, pl);
		// Nothing is computed here; each valueAt(i) subtracts on demand, e.g. a 5-tick average of
		// 101.2 and a 34-tick average of 100.0 give 1.2.
		Series mm = i -> m1.valueAt(i) - m2.valueAt(i);

		// Only indices from ti onward are rewritten; entries before ti keep the values they
		// already hold.
		for (int i = ti; i < priceData.size(); i++) {
			try {
				ticks.set(i, mm.valueAt(i));
			} catch(Exception e) {
				// Any exception from the averages for tick i stores null there, and the range
				// check keeps the handler itself from throwing when i falls outside ticks, such as
				// for a negative ti.
				if (i >= 0 && i < ticks.size()) {
					ticks.set(i, null); 
				}
			}
		}
	}

	/**
	 * The label joins the base label, both periods and the localized word, e.g. "<label> 5 & 34
	 * <periods>".
	 */
	private void setTitle(int p1, int p2) {
		label = getLabel() + " " + p1 + " & " + p2 + " " + Messages.getLocalizedString("word.periods");
	}
}
