/*
 * Classifies each bar as up, down or flat from a least-squares line fitted over the period bars
 * ending at that bar. The result is painted as small coloured diamonds along the bottom of the
 * chart. calculate stores 1, -1, 0 or null per bar in ticks. The line style has no chart type and
 * getLineTypes is empty, so the values appear only through paint, which reads ticks for the
 * visible index range. Tick-based periodicity is excluded.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.TimeScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.LinearRegression;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

public class TrendMarkers  extends BaseIndicator {


	public TrendMarkers(){
		code= "Trend";
		this.seriesData= new List[] {ticks};
		color= GraphColorPalette.getDefaultContrastColor();

		this.lineStyles = getLineStyles();
	}
	
	
	@Override
	public int getPrecision() {

		return 6;
	}
	

	@Override
	public Parameter[] getParameters() {

		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(5);

		Parameter param3 = new Parameter("param3", ParamType.PRIX);
		param3.setKey("Prix");
		param3.setValue(PriceField.MEDIAN);

		// The threshold is entered in percent; calculate divides it by 100, so the default of 1
		// means a 1% move.
		Parameter param4 = new Parameter("param4", ParamType.DOUBLE);
		param4.setKey("Seuil (%)");

		param4.setStep(0.1);

		param4.setNumber(1D);

		return new Parameter[] { param1, param3, param4 };
	}

	
	@Override
	public boolean isAvailableFor(Periodicite periodicite) {
		return periodicite !=  Periodicite.UN_TICK ;
	}
	
	

	@Override
	public void calculate(ChartPanel graphe, Parametres params) {
		
		priceData= graphe.getTicks();

		// The "Prix" parameter is read as an int and passed down to getPrix to choose which price
		// the regression fits.
		ticks= computeTrend(params.getInt("Periode"),  params.getDouble("Seuil (%)") / 100, params.getInt("Prix"));
	}
	

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle("", ChartType.NONE, getDefaultColor(), 1, LineStyle.DASH0), };
	}

	@Override
	public ChartType[] getLineTypes(int courbe) {
		return new ChartType[] {};
	}

	
	/**
	 * Takes the chart, scale and styles from this call rather than from calculate, then draws one
	 * diamond per visible bar.
	 */
	@Override
	public void paint(ChartPanel chart, Graphics2D surfaceGraphique, Parametres parametres,	GraphIndicatorFormat format) {

		this.chart = chart;
		this.priceData = chart.getTicks();
		this.priceScale = chart.getRenderer();
		this.plotSettings = format;
		this.lineStyles = format.getLineStyles();

		int zero = 0; 
		int height= chart.getAvailableHeight();
		final int firstVisbleIndex = chart.getScale().getMinIndex();
		final int lastVisibleIndex = chart.getScale().getMaxIndex(); 
		
		surfaceGraphique.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	
		TimeScale scale= chart.getScale();
		
		for (int i = firstVisbleIndex; i <= lastVisibleIndex; i++) {
			// A bar whose drawing throws is skipped and the loop moves on to the next one.
			try{

				final int x = scale.getBarPosition(i); 
				// y sits 3 pixels above the font margin at the bottom of the available height, so
				// all markers share one row. Example: height 300 and margin 20 give y = 277.
				final int y = zero +  height - chart.getFontMargin() -3; 
				
				// petit losange sous la barre.
				GeneralPath shape= new GeneralPath();
				// The diamond's four vertices lie 2 pixels from the bar centre, left, up, right
				// and down.
				shape.moveTo(x-2, y);
				shape.lineTo(x, y-2);
				shape.lineTo(x+2, y);
				shape.lineTo(x, y+2);
				shape.closePath();
				
	
				// A value of 1 draws in green and -1 in red; any other value uses the chart's text
				// colour.
				if (getValueOf(ticks, i) == 1)
					surfaceGraphique.setColor(new Color(0, 192, 0));
				else if (getValueOf(ticks, i) == -1)
					surfaceGraphique.setColor(Color.red);
				else
					surfaceGraphique.setColor(chart.getTextColor());
				
				
				surfaceGraphique.fill(shape);


			} catch(Exception e){
			}
		}


	}

	
	
	/**
	 * Builds one entry per bar; a bar whose direction computation throws gets null.
	 */
	private List<Double> computeTrend(int period, double threshold, int indicator) {

		List<Double> results = new ArrayList<Double>();
		for (int i = 0; i < priceData.size(); i++) {
			try {
				results.add( 1d * directionAt(i, period, threshold, indicator));
			} catch (Exception e) {
				results.add(null);
			}
		}
		return results;
	}


	
	
	private int directionAt(int index, int period, double threshold, int indicator) {
		 
		return computeDirection(index, period, threshold, indicator);
	}

	
	
	/**
	 * Calcul de la régression linéaire pour déterminer la tendance.
	 */
	private int computeDirection(int index, int period, double threshold, int indicator) {

		// calcul de la régression linéaire.
		LinearRegression regression = new LinearRegression();

		// x runs from index-period+2 to index+1, and y is the selected price of each bar in the
		// window.
		for (int i = index - period + 1; i <= index; i++)
			regression.add(i + 1, priceData.getTick(i).getPrix(indicator ));   

		
		// slope*(period-1) is the fitted change across the window, taken as a fraction of the
		// current close. Example: period 5, slope 0.5 and close 100 give 2/100 = 0.02, which is
		// above a 0.01 threshold, so the result is 1.
		double variation= regression.slope() * (period-1) / priceData.getTick(index).getClose()  ; 
		if (variation > threshold) 
			return 1;
		else if (variation < -threshold)
			return -1;
		else
			return 0;
	}


}
