/*
 * Plots a triple exponential average of tick prices using the single period "Periode", which has a
 * minimum of 1 and a default of 10. Each call to calculate clears the output list and refills it
 * with one value per price tick, storing null for any index whose evaluation throws.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.TripleExponentialAverage;

import java.util.List;

public class TemaIndicator extends BaseIndicator {

	public TemaIndicator() {
		super();
		this.code = "TEMA";
		// seriesData holds the ticks list itself, so the in-place refill in calculate is what the
		// chart receives.
		this.seriesData = new List[] {ticks};
		this.color = GraphColorPalette.getDefaultContrastColor();
		this.lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter p = new Parameter("param1", ParamType.INT);
		p.setKey("Periode");
		p.setMinimum(1.0d);
		p.setNumber(Double.valueOf(10.0d));
		return new Parameter[]{p};
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[]{new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_BI, getDefaultColor(), getLineWidth(), LineStyle.DASH0)};
	}

	@Override
	public ChartType[] getLineTypes(int lineIndex) {
		return new ChartType[]{ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI};
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void calculate(ChartPanel instrumentValues, Parametres params) {
		this.priceData = instrumentValues.getTicks();
		int p = params.getInt("Periode");
		// Clearing before the loop keeps repeated calculations from stacking results.
		this.ticks.clear();
		CachedSeries pricesFast = new CachedSeries(new TickPriceSeries(priceData::getTick));
		// The cached price series is the input to TripleExponentialAverage, which is evaluated
		// lazily for each index inside the loop.
		Series temaValues = new TripleExponentialAverage(pricesFast, p);
		for (int i = 0; i < this.priceData.size(); i++) {
			try {
				this.ticks.add(Double.valueOf(temaValues.valueAt(i)));
			} catch (Exception e) {
				this.ticks.add(null);
			}
		}
	}
}
