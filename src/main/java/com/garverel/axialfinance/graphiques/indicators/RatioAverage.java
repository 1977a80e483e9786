/*
 * On daily charts, plots a moving average of high/(low+high) taken from another market's bars,
 * aligned to the chart's bars by date. calculate resets ticks and fills it either through
 * calculateDaily or with zero values. Chart bars dated before that market's first bar get 0 and
 * fix the offset used to map later chart indexes into the market's list.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.Date;
import java.util.List;

public class RatioAverage  extends AccumulatorBase {


	public RatioAverage(){
		code= "BAD";
		seriesData= new List[] {ticks};

	}
	

	@Override
	public Parameter[] getParameters() {
		
		Parameter param1= new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(5);
		
		// The "Marché" key is the one calculateDaily reads and passes to loadTicks.
		Parameter param3= new Parameter("param3", ParamType.MARKET);
		param3.setKey("Marché");
		param3.setValue("I1");

		return new Parameter[] {param1, param3};
	}


	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(true);

		return plotSettings;
	}

	@Override
	public void calculate(ChartPanel graphe, Parametres params) {
		super.calculate(graphe, params);
		// Cleared after the base calculate so the values added below are the only ones in the
		// list.
		ticks.clear();
		
		int period= params.getInt("Periode");
		label=  getTargetName()+ " - " +  period + " "+Messages.getLocalizedString("word.periods");
		
		// Only daily charts compute the ratio; other periodicities get zero values.
		if (graphe.getPeriodicite().isDaily())
			calculateDaily(period, params);
		else  
			ticks.addAll(getZeroValues());


	}

	
		private void calculateDaily(int period, Parametres params) {

			loadTicks(params.getString("Marché"));

			
			// With no market data zero values are shown.
			if (sourceTicks.size() ==0) {
				ticks.addAll(getZeroValues());
				return;
			}
			
			Tick tick= sourceTicks.get(0);
			Date initialDate= tick.getDate();

			int j=-1;   // indice du dernier tick antérieur aux données du marché.
			// Each bar adds exactly one value, keeping ticks the same length as priceData.
			for (int i=0; i<priceData.size(); i++){

				// before the market's initial date: store 0 and remember the index.
				if (priceData.getTick(i).getDate().before( initialDate)) {
					ticks.add(0d);
					j=i;
				}
				else {
					try {
						// j is the last chart index dated before the market's start, or -1 if
						// there is none; chart index i maps to source index i - j - 1.
						final double ratio = averageRatio(i, period, j);
						ticks.add( ratio );
					} catch (Exception e) {
						ticks.add(0d);
					}
				}
			}
		}


		/**
		 * Sums priceAt over the period bars ending at index and divides by period. Example: period
		 * 2 with ratios 0.55 and 0.45 gives 0.5.
		 */
		private double averageRatio(int index, int period, int offset) {
			
			double total=0;
			for (int i=index-period+1; i<=index; i++)
				total+= priceAt(i, offset);
			
			return total/period;
		}

		
		private double priceAt(int index, int offset) {
			
			// Example: with j = 2, chart bar 3 maps to source bar 0. A window reaching before the
			// source start makes this index negative.
			Tick tick= sourceTicks.get(index - offset -1);
			if (tick !=null) {
				double total= tick.getLow() + tick.getHigh();
				// Example: a high of 11 and a low of 9 give 11 / 20 = 0.55; a sum of zero or less
				// returns 0 instead of dividing.
				return total > 0 ? (1d * tick.getHigh() / total) : 0d;
			} else
				return 0;
			
		}


}
