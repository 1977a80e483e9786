/*
 * Builds a stochastic RSI over the whole chart. A RelativeStrengthIndex of the tick price series
 * over the user period is wrapped in a CachedSeries. A StochasticOscillator over the same period
 * then reads that wrapped series. Each result is divided by 100 and appended to ticks, the only
 * plotted series. calculate clears ticks and rebuilds it from index 0 with add.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.RelativeStrengthIndex;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StochasticOscillator;
import com.garverel.commun.indicators.TickPriceSeries;

import java.awt.Color;
import java.util.List;

public class TrueStrengthIndex extends BaseIndicator {

	public TrueStrengthIndex() {
		code = "STSI";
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

		// The single period is used both for the RSI and for the stochastic window applied to it.
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(10);

		return new Parameter[] { param1 };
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
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI,
				new Color(0xff0033), getLineWidth(), LineStyle.DASH0) };
	}

	@Override
	public void calculate(ChartPanel chart, Parametres param) {
		priceData = chart.getTicks();
		int p = param.getInt("Periode");

		// Rebuilt with add after clearing, so index i of ticks always matches tick i.
		ticks.clear();

		// Stochastic of the RSI, scaled to 0..1
		Series rsi = new RelativeStrengthIndex(new TickPriceSeries(priceData::getTick), p);
		// The stochastic reads the RSI through the cached wrapper rather than directly.
		Series s = new StochasticOscillator(new CachedSeries(rsi), p);

		for (int i = 0; i < priceData.size(); i++) {
			// E.g. a stochastic of 75 is stored as 0.75; a NaN or infinite result is stored as
			// null, and since there is no try, any exception leaves calculate.
			double v = s.valueAt(i) / 100d;
			ticks.add((Double.isFinite(v)) ? v : null);
		}

		// The label text is built from a fixed string here instead of Messages, e.g. "<label> 10
		// périodes".
		label = getLabel() + " " + p + " p\u00e9riodes";
	}

}
