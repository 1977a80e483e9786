/*
 * Computes Bollinger-style bands around a regression of a weighted typical price, (O+H+L+2C)/5.
 * The "Periode Rgl" window feeds a regression end value, and the "Periode Std" window takes the
 * standard deviation of that regression. Each bar's bands sit two deviations above and below it,
 * but once both windows are filled they stay at the previous bar's levels while the regression
 * stays strictly between them. The three lists upperBand, ticks and lowerBand are shared with the
 * chart through seriesData, in that top-to-bottom order.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.RegressionEndValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Bandes de Bollinger calculées autour d'une régression du prix typique.
 *
 *
 * <b>Paramètres :</b>
 * <ul>
 * <li>Periode Rgl : période de la régression du prix typique
 * <li>Periode Std : période de l'écart type
 * </ul>
 * 
 */
public class BollingerBands extends BaseIndicator {
	
	private List<Double> upperBand = new ArrayList<Double>();
	private List<Double> lowerBand = new ArrayList<Double>();
	
	/**
	 * bandes de Bollinger.
	 */
	public BollingerBands() {
		super();
		code = "BMG";
		// The order of these lists matches getLineTypes, where index 0 and index 2 are the band
		// edges and index 1 is the middle line.
		seriesData = new List[] { upperBand,this.ticks,lowerBand };
		color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();
	}
	
	@Override
	public int getPrecision() {
		return 6;
	}
	
	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("Periode Rgl");
		param1.setMinimum(1d);
		param1.setNumber(3d);
		Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey("Periode Std");
		param2.setMinimum(1d);
		param2.setNumber(7d);
		return new Parameter[] { param1,param2 };
	}

	@Override
	public LineStyle[] getLineStyles() {
		LineStyle llStyle0 = new LineStyle("Up", ChartType.BAND_DOUBLE, GraphColorPalette.getAdaptiveColor(),1f,LineStyle.DASH0);
		LineStyle llStyle1 = new LineStyle("Mid", ChartType.LINE_UNI, getDefaultColor(), 1f, LineStyle.DASH0);
		LineStyle llStyle2 = new LineStyle("Down", ChartType.BAND_DOUBLE, GraphColorPalette.getAlertColor(),1f,LineStyle.DASH0);
		return new LineStyle[] { llStyle0,llStyle1,llStyle2 };
	}

	@Override
	public ChartType[] getLineTypes(int i) {
		if( (i==0)||(i==2) ) {
			return new ChartType[] { ChartType.BAND_DOUBLE };
		}
		return new ChartType[] { ChartType.LINE_UNI };
	}

	@Override
	public void calculateFrom(ChartPanel chartPane, Parametres param, int w) {
		// The chart and its ticks are stored on the instance because the typical-price lambda
		// below reads priceData.
		this.chart = chartPane;
		this.priceData = chart.getTicks();
		int windowN = param.getInt("Periode Std");
		int windowR = param.getInt("Periode Rgl");
		// The loop writes with set(i, ...), which only works on indices that already exist, so all
		// three lists are prepared before it.
		resetTicks();
		resize(upperBand);
		resize(lowerBand);
		CachedSeries cachedTypicalPrice = new CachedSeries(index -> {
			Tick ticks = priceData.getTick(index);
			// Close counts twice. For example, O=10, H=12, L=8, C=11 gives (10+12+8+22)/5 = 10.4.
			double typicalPrice = ticks.getOpen() + ticks.getHigh() + ticks.getLow() + (2 * ticks.getClose());
			typicalPrice /= 5d;
			return typicalPrice;
		});

		// Caching lets the regression and the standard deviation built on it reuse values instead
		// of recomputing them.
		Series sma = new CachedSeries(new RegressionEndValue(cachedTypicalPrice, windowR));

		Series volatility = new StandardDeviation(sma, windowN);
		for (int i = w; i < priceData.size(); i++) {
			try {
				double mid = sma.valueAt(i);
				double stdDeviation = volatility.valueAt(i);
				double up = mid + (2 * stdDeviation) ;
				double dw = mid - (2 * stdDeviation);
				// The hold rule starts only once i reaches windowN + windowR. Example: previous
				// bands 12 and 8 with mid 10.5 keep up=12 and dw=8. With mid 12.5 the new ±2σ
				// values are used instead.
				if(i>= windowN + windowR) {
					// A null previous band throws on unboxing and lands in the catch, which nulls
					// this index.
					double pupw = upperBand.get(i-1);
					double pdw = lowerBand.get(i-1);
					if( (mid<pupw) && (mid>pdw) ) {
						up = pupw;
						dw = pdw;
					} 
				}
				// Without a hold this equals mid. With the bands held at 12 and 8 it becomes 10,
				// so the middle line can drift away from the regression.
				double valeur = (up+dw)/2d; 	
				// NaN or infinite results, for instance from a window that is not yet filled, are
				// stored as null gaps.
				ticks.set(i,Double.isFinite(valeur)? valeur:null);
				upperBand.set(i,Double.isFinite(up)? up:null);
				lowerBand.set(i,Double.isFinite(dw)? dw:null);
			} catch (Exception e) {
				this.ticks.set(i, null);
				upperBand.set(i, null);
				lowerBand.set(i, null);
			}
		}
	}
}
