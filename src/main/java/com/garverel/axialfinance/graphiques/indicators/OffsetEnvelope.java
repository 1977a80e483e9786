/*
 * Builds a three-line price channel for each bar from a start index. The upper line is the window
 * maximum of lagged highs, the lower line is the window minimum of lagged lows, and the middle
 * line is their mean. The three lists are registered in seriesData in the same high, mid, low
 * order as the line styles, with the inherited ticks list carrying the middle line. calculateFrom
 * must run before the lists hold values to draw.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.LaggedSeries;
import com.garverel.commun.indicators.MaxOverWindow;
import com.garverel.commun.indicators.MinOverWindow;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

import java.util.ArrayList;
import java.util.List;

public class OffsetEnvelope  extends BaseIndicator{

	/**
	 * Upper band values, one slot per bar; null marks a bar with no window result.
	 */
	private List<Double> highBand= new ArrayList<Double>(); 
    private List<Double> lowBand= new ArrayList<Double>(); 

	
	public OffsetEnvelope(){
	
		code= "DCH";
		this.seriesData= new List[] {highBand, ticks, lowBand};
		color= GraphColorPalette.getDefaultContrastColor();
		lineStyles= getLineStyles();
		
	}
	
	@Override
	public int getPrecision() {
		
		return 6;
	}


	@Override
	public Parameter[] getParameters() {
		
		// The keys "Periode" and "Offset" are the names calculateFrom reads back, so renaming one
		// here breaks that lookup.
		Parameter param1= new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(10);
		
		Parameter param2= new Parameter("param2", ParamType.INT);
		param2.setKey("Offset");
		// With the minimum at Integer.MIN_VALUE the offset may be negative, zero or positive; it
		// is negated before being handed to LaggedSeries.
		param2.setMinimum(Integer.MIN_VALUE);
		param2.setNumber(0);
		
		return new Parameter[] {param1, param2};
	}


	
	@Override
	public LineStyle[] getLineStyles() {
		
		return new LineStyle[] {
				new LineStyle("High", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveTextColor(), getLineWidth(), LineStyle.DASH0),
				new LineStyle("Mid", ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH2),	
				new LineStyle("Low", ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), getLineWidth(), LineStyle.DASH0)
		};
		
	}


	@Override
	public ChartType[] getLineTypes(int curve) {
		return new ChartType[]{ ChartType.LINE_UNI, ChartType.DOT_UNI};
	}



	@Override
	public void calculateFrom(ChartPanel graphe, Parametres params, int start){
		
		chart= graphe;
		priceData= graphe.getTicks();

		int period= params.getInt("Periode");
		int shift= params.getInt("Offset");

		// The loop below writes only to indexes that already exist in each list, so these calls
		// must size the lists to cover the bars or nothing is stored.
		resetTicks();		
		resize(highBand );		
		resize(lowBand );
		
		Series prix1= new LaggedSeries(new TickPriceSeries(getPriceData()::getTick,PriceField.HIGH.getIndex()), -shift);
		Series prix2= new LaggedSeries(new TickPriceSeries(getPriceData()::getTick,PriceField.LOW.getIndex()), -shift);

		Series highs= new MaxOverWindow(prix1, period);
		Series lows= new MinOverWindow(prix2, period);

		
		
        // calculer les bornes haute, basse et le milieu du canal.
        for (int i= start; i<priceData.size(); i++) {

        	// Example: a window high of 12 and a window low of 8 give upper 12, lower 8 and middle
        	// (8+12)/2 = 10.
        	double lowValue=  lows.valueAt(i);
        	double highValue=  highs.valueAt(i);
			
			// If either window value is NaN, all three lines are cleared at this bar together, so
			// the channel never shows one band without the other.
			if (Double.isNaN(lowValue)|| Double.isNaN(highValue) ) {
				if (i<highBand.size())
					highBand.set(i, null);
				if (i<ticks.size())
					ticks.set(i, null);
				if (i<lowBand .size())
					lowBand .set(i, null);            		
			}
			else{
				if (i<highBand.size())
					highBand.set(i, highValue);
				if (i<ticks.size())
					ticks.set(i, (lowValue + highValue)/2);
				if (i<lowBand .size())
					lowBand .set(i, lowValue );    
			}
			
				
        }
		
	}



	
	
	
}
