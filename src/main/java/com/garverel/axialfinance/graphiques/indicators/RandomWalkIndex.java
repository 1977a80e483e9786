/*
 * Computes two ratio series per bar. One is the largest move from an earlier high down to the
 * current low, and the other the largest move from an earlier low up to the current high. Each
 * move is divided by the average true range over the span times the square root of the span's
 * length. calculate reads the period, fills both lists through computeRatios and builds the label;
 * the high-side values go into ticks and the low-side values into lowRatios.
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
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.List;

public class RandomWalkIndex  extends BaseIndicator {

	private List<Double> lowRatios= new ArrayList<Double>(); 
	
	
	public RandomWalkIndex(){
		code= "RWI";
		
		this.seriesData= new List[] {lowRatios, ticks };
		lineStyles= getLineStyles();
	}
	
	
	@Override
	public int getPrecision() {
		
		return 6;
	}


	@Override
	public Parameter[] getParameters() {
		
		Parameter param1= new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(5);
		
		return new Parameter[] {param1 };
	}


	
	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		
		// The base call runs first so the settings below are applied on top of whatever it sets.
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(false);

		return plotSettings;
	}

	
	@Override
	public LineStyle[] getLineStyles() {
		
		return new LineStyle[] {
				new LineStyle("High", ChartType.LINE_UNI, 
						GraphColorPalette.getAdaptiveColor(), getLineWidth(), LineStyle.DASH0,true),
				new LineStyle("Low", ChartType.LINE_UNI, 	 
						GraphColorPalette.getAlertColor(), getLineWidth(), LineStyle.DASH0,true)
		};
	}

	
	
	@Override
	public void calculate(ChartPanel graphe, Parametres params) {
		
		priceData= graphe.getTicks();

		int period= params.getInt("Periode");
		computeRatios(period);

		label=  getLabel()+ " " + period + " "+Messages.getLocalizedString("word.periods") +" : High/Low(---)" ;
	}

	
	
	/**
	 * Both lists are cleared and refilled with exactly one entry per bar, so their indexes line up
	 * with priceData.
	 */
	private void computeRatios(int period) {
		ticks.clear();
		lowRatios.clear();
				
		// Square roots of 0 through period are precomputed; the inner loop reads only indexes 2
		// through period. Example with period 5: j goes 1 to 4, so spans j+1 are 2 to 5.
		double sqrt[]= new double[period+1];
		for (int i=0; i<sqrt.length; i++) 
			sqrt[i]= Math.sqrt(i);
		
		
		for (int i= 0; i <priceData.size(); i++) {
			
			
			try {

				// With period 1 the inner loop does not run and both values stay at
				// -Double.MAX_VALUE for the bar.
				double rhigh= -Double.MAX_VALUE; 
				double rlow= -Double.MAX_VALUE;
				
				Tick tick= priceData.getTick(i);
				for (int j= 1; j<period; j++) {
					Tick past= priceData.getTick(i-j);
					
					// recherche du maximum pour high et pour low. 
					double denom= averagePrice(i, j+1) * sqrt[j+1];
					// Example: an earlier high of 105, a current low of 100 and an average true
					// range of 2 over a 4-bar span give 5 / (2 * 2) = 1.25.
					double ratio= (past.getHigh() - tick.getLow()) / denom;
				
					
					if (ratio > rhigh)
						rhigh= ratio;
				
					ratio= (tick.getHigh() - past.getLow()) / denom;
				
					if (ratio > rlow)
						rlow= ratio;

				}
			
				// ticks gets the high-side maximum and lowRatios the low-side maximum.
				ticks.add(rhigh);
				lowRatios.add(rlow);
				
				
			} catch (Exception exception) {
				// If any step throws, both series get null for this bar so the two lists stay
				// aligned.
				ticks.add(null);
				lowRatios.add(null);
			}
		}

	}

	
	/**
	 * Builds a fresh true range series and simple moving average on every call and returns the
	 * average's value at index for the given window length.
	 */
	private double averagePrice(int index, int period) {
		
		TrueRange tr= new TrueRange(priceData::getTick);
		SimpleMovingAverage sma= new SimpleMovingAverage(tr, period);
		return sma.valueAt(index);
	}
	
	
}
