/*
 * Computes the Repulse oscillator for each bar from firstTime on. Each bar yields a
 * buying-pressure value and a selling-pressure value, both in percent of the close. Each is
 * smoothed over "Periode" bars, and the difference of the two averages is stored in ticks, drawn
 * by default as a signed histogram.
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
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SmoothedMovingAverage;

import java.util.List;

public class RepulseIndicator extends BaseIndicator {

	public RepulseIndicator() {
		this.code = "REPULSE";
		this.seriesData= new List[]{this.ticks};
		this.color = GraphColorPalette.getDefaultContrastColor();
		this.lineStyles = getLineStyles();
	}
	
	/**
	 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getPrecision()
	 */
	@Override
	public int getPrecision() {
		return 6;
	}
	
	@Override
	public boolean isOscillator(){
		return true;
	}
	
	
	
	@Override
	public Parameter[] getParameters(){
		// Integer length of both smoothings, at least 1, 5 by default.
		Parameter p1 = new Parameter("param1",ParamType.INT);
		p1.setKey("Periode");
		p1.setMinimum(1.0);
		p1.setNumber(5.0);
		return new Parameter[] {p1};
	}
	
	@Override
	public GraphIndicatorFormat getDrawingStyle(){
		super.getDrawingStyle();
		this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		this.plotSettings.setTitle("double");
		this.plotSettings.setDecimals(5);
		return this.plotSettings;
	}
	
	 @Override
	 public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"),ChartType.HISTO_BI_SIGN,this.getDefaultColor(),1.0f,LineStyle.DASH0) };
	 }
	 
	@Override
	public ChartType[] getLineTypes(int size) {
		ChartType[] types = new ChartType[7];
		types[0] = ChartType.LINE_UNI;
		types[1] = ChartType.LINE_BI;
		types[2] = ChartType.HISTO_UNI;
		types[3] = ChartType.HISTO_BI_SIGN;
		types[4] = ChartType.HISTO_BI_SIGN_VAR;
		types[5] = ChartType.DOT_UNI;
		types[6] = ChartType.MOUNTAIN_UNI;
		return types;
	}

	@Override
	public void calculateFrom(ChartPanel graphPanel, Parametres parametres, int firstTime) {
		this.chart = graphPanel;
		this.priceData = graphPanel.getTicks();
		int periode = parametres.getInt("Periode");
		// set(i, …) below only replaces entries, so ticks must already hold a slot for every bar
		// index.
		resetTicks();
		Series iseries = (i)->{
			Tick t = this.priceData.tickAt(i);
			// A missing bar gives NaN, which passes through the averages rather than failing.
			if(t == null){
				return Double.NaN;
			}
			// Example: open 100, high 110, low 95, close 105 gives 100*(2*10+5)/105 ≈ 23.81 here
			// and 100*(2*5-5)/105 ≈ 4.76 in jseries, a raw gap of about 19.05.
			return 100.0*(2.0*(t.getClose()-t.getLow())+(t.getClose()-t.getOpen()))/t.getClose();
		};
		Series jseries = (i)->{
			Tick t = this.priceData.tickAt(i);
			if(t == null){
				return Double.NaN;
			}
			return 100.0*(2.0*(t.getHigh()-t.getClose())-(t.getClose()-t.getOpen()))/t.getClose();
		};
		SmoothedMovingAverage ma1 = new SmoothedMovingAverage(iseries,periode);
		SmoothedMovingAverage ma2 = new SmoothedMovingAverage(jseries,periode);
		Series repulse = (i)->{
			return ma1.valueAt(i)-ma2.valueAt(i);
		};
		for(int i=firstTime;i<this.priceData.size();i++){
			try{
				// Any failure while computing a bar stores null there, so one bad bar does not
				// stop the loop.
				this.ticks.set(i, repulse.valueAt(i));
			}catch(Exception e){
					if(i>=0 && i< this.ticks.size()){
						this.ticks.set(i,null);
					}
			}
		}

		// Appends the period count to the label.
		this.label = getLabel()+" "+periode+" "+Messages.getLocalizedString("word.periods");
	}
	
	


}
