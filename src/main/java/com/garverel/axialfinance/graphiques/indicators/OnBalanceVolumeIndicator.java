/*
 * Computes on-balance volume as a running total. A bar's volume is added when its close rises
 * above the previous close, subtracted when it falls, and left out when the two are equal. The
 * indicator takes no parameters, and calculate simply refills the single ticks series.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.List;

/**
 * Calculate and draw classical "on balance volume" indicator
 */
public class OnBalanceVolumeIndicator extends BaseIndicator{


	public OnBalanceVolumeIndicator() {
		super();
		this.code = "OBV";
		// seriesData wraps ticks itself, so computeObv's refill is what gets drawn.
		this.seriesData = new List[] { ticks };
	}

	@Override
	public int getPrecision() {
		return 2;
	}

	@Override
	public Parameter[] getParameters() {
		return new Parameter[0];
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		this.plotSettings.setTitle("double");
		this.plotSettings.setDecimals(5);
		this.plotSettings.setVisible(false);		
		
		return plotSettings;
	}

	@Override
	public void calculate(ChartPanel panel, Parametres parametres) {
		priceData = panel.getTicks();
		computeObv();		
		label = getLabel();
	}
	
	private void computeObv() {
		ticks.clear();
		// The total carries across bars; for example, volumes 500 up, 300 down, 200 flat give 500,
		// 200, 200.
		double current =0;
		for(int i = 0;i < priceData.size();i++) {
			try {
			current = accumulateObv(current,i);
			ticks.add(Double.valueOf(current));
			}catch(Exception ex) {
				// The assignment to current did not complete, so the total continues from its last
				// good value.
				ticks.add(null);
			}
		}
		
	}

	/**
	 * Needs the tick at i-1, so every bar is compared with the one before it.
	 */
	private double accumulateObv(double current,int i) {
		Tick c = priceData.getTick(i) ;
		if(c.getClose() > priceData.getTick(i-1).getClose())
			current += c.getVolume();
		else if(c.getClose() < priceData.getTick(i-1).getClose())
			current -= c.getVolume();
		return current;
	}


}
