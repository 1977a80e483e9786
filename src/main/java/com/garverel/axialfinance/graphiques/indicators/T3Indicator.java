/*
 * Smooths tick prices into a T3-style line. The price series passes through six chained
 * exponential window averages of period p, and the output at each index is a weighted sum of
 * stages three to six, with weights derived from the ratio vf. calculate reads "Periode" and
 * "Ratio", then computeT3 refills the single output list with one entry per price tick, storing
 * null where evaluation throws.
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
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

public class T3Indicator extends BaseIndicator {

	public T3Indicator() {
		super();
		this.code = "MMT3T";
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
		p.setNumber(Double.valueOf(5.0d));
		// The "Ratio" parameter moves in steps of 0.01 and defaults to 0.7; no minimum is set on
		// it.
		Parameter p2 = new Parameter("param4", ParamType.DOUBLE);
		p2.setKey("Ratio");
		p2.setStep(0.01d);
		p2.setNumber(Double.valueOf(0.7d));
		return new Parameter[]{p, p2};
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
		// priceData must be assigned before computeT3, because the price series reads ticks
		// through priceData::getTick.
		this.priceData = instrumentValues.getTicks();
		computeT3(params.getInt("Periode"), params.getDouble("Ratio"));
	}

	private void computeT3(int p, double vf) {
		this.ticks.clear();
		CachedSeries pricesFast = new CachedSeries(new TickPriceSeries(priceData::getTick));
		// Each stage takes the previous cached stage as its input, so stage n is the price
		// smoothed n times with the same period.
		CachedSeries cache1 = new CachedSeries(new ExponentialWindowAverage(pricesFast, p, p));
		CachedSeries cache2 = new CachedSeries(new ExponentialWindowAverage(cache1, p, p));
		CachedSeries cache3 = new CachedSeries(new ExponentialWindowAverage(cache2, p, p));
		CachedSeries cache4 = new CachedSeries(new ExponentialWindowAverage(cache3, p, p));
		CachedSeries cache5 = new CachedSeries(new ExponentialWindowAverage(cache4, p, p));
		CachedSeries cache6 = new CachedSeries(new ExponentialWindowAverage(cache5, p, p));
		// For any vf, c1+c2+c3+c4 equals 1. With vf=0.7, the weights are -0.343, 2.499, -6.069 and
		// 4.913. With vf=0, only c4=1 remains, so the output equals the third stage.
		double c1 = -Math.pow(vf, 3.0d);
		double c2 = (3.0d * Math.pow(vf, 2.0d)) + (3.0d * Math.pow(vf, 3.0d));
		double c3 = ((-6.0d) * Math.pow(vf, 2.0d)) - (3.0d * vf) - (3.0d * Math.pow(vf, 3.0d));
		double c4 = 1.0d + (3.0d * vf) + Math.pow(vf, 3.0d) + (3.0d * Math.pow(vf, 2.0d));
		// Evaluated lazily: asking for index i pulls that index through the chain from stage six
		// down to the prices.
		Series t3Values = index -> {
			return (c1 * cache6.valueAt(index)) + (c2 * cache5.valueAt(index)) + (c3 * cache4.valueAt(index)) + (c4 * cache3.valueAt(index));
		};
		// Produces one entry per tick, so positions match the price data, with null for any index
		// that throws.
		for (int i = 0; i < this.priceData.size(); i++) {
			try {
				this.ticks.add(Double.valueOf(t3Values.valueAt(i)));
			} catch (Exception e) {
				this.ticks.add(null);
			}
		}
	}
}
