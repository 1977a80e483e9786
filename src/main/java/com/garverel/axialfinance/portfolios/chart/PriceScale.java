/*
 * Computes a Y axis for price charts from the visible tick window of a ChartDataModel. It finds
 * the high and low over firstIndex..lastIndex, pads them, and works in hundredths so the step can
 * be snapped to a 1-2-5 series with at most 10 divisions. adjustStep then lets the caller add or
 * remove divisions and re-picks the step. Results are read through the getters, which keep their
 * previous values when the tick list is empty.
 */
package com.garverel.axialfinance.portfolios.chart;

import com.garverel.commons.Tick;

import java.util.List;

public class PriceScale {
	private ChartDataModel chartData;
	private List<Tick> ticks;
	private Tick tick;
	private double axisHigh;
	private double axisLow;
	private double axisIncrement;
	private int factoredDecimalQty;

	public PriceScale(ChartDataModel data) {
		this.chartData = data;
	}

	/**
	 * Compute the high and low limits for the Y axis of the chart
	 */
	public void computeRange() {
		ticks = chartData.getTicks();
		if (ticks.isEmpty()) return;
		tick = new Tick();
		double high = 0.0, low = Double.MAX_VALUE;
		double t1, t2;
		for (int i = chartData.getFirstIndex(); i <= chartData.getLastIndex(); i++) {
			tick = ticks.get(i);
			if (high < tick.getHigh()) {
				high = tick.getHigh();
			}
			if (low > tick.getLow()) {
				low = tick.getLow();
			}
		}
		// High plus 2% and low are turned into hundredths and widened by one. Example: high 50.00,
		// low 40.00 gives t1 5101 and t2 3999.
		t1 = 1.02 * high;
		t2 = 100 * t1;
		t1 = ((int) t2) + 1.0;
		t1 = 1.0 * t1;
		t2 = 100 * low;
		t2 = ((int) t2) - 1.0;
		t2 = 1.0 * t2;
		if (t1 < 0.0) {
			t1 = 0.0;
		}
		if (t2 < 0.0) {
			t2 = 0.0;
		}
		int saQty = 11;
		double saIncrement = 1.0;
		double saLow = 0.0, saHigh = 0.0;

		// Tries increments 1, 2, 5, 10... up to 15 times. For 3999..5101 the quantity first drops
		// to 10 or below at increment 200 (3800..5200, 7 divisions), giving an axis of
		// 38.00..52.00 with step 2.00. Past 100000 the increment stops growing.
		for (int i = 0; (saQty > 10) && (i < 15); i++) {
			saHigh = saIncrement * Math.ceil(t1 / saIncrement);
			saLow = saIncrement * Math.floor(t2 / saIncrement);
			saQty = (int) ((saHigh - saLow) / saIncrement);
			if (saQty > 10) {
				if (saIncrement == 1.0) {
					saIncrement = 2.0;
				}
				else if (saIncrement == 2.0) {
					saIncrement = 5.0;
				}
				else if (saIncrement == 5.0) {
					saIncrement = 10.0;
				}
				else if (saIncrement == 10.0) {
					saIncrement = 20.0;
				}
				else if (saIncrement == 20.0) {
					saIncrement = 50.0;
				}
				else if (saIncrement == 50.0) {
					saIncrement = 100.0;
				}
				else if (saIncrement == 100.0) {
					saIncrement = 200.0;
				}
				else if (saIncrement == 200.0) {
					saIncrement = 500.0;
				}
				else if (saIncrement == 500.0) {
					saIncrement = 1000.0;
				}
				else if (saIncrement == 1000.0) {
					saIncrement = 2000.0;
				}
				else if (saIncrement == 2000.0) {
					saIncrement = 5000.0;
				}
				else if (saIncrement == 5000.0) {
					saIncrement = 10000.0;
				}
				else if (saIncrement == 10000.0) {
					saIncrement = 20000.0;
				}
				else if (saIncrement == 20000.0) {
					saIncrement = 50000.0;
				}
				else if (saIncrement == 50000.0) {
					saIncrement = 100000.0;
				}
			}
		}
		// Recomputed with the final increment, which the last pass may have raised after saHigh
		// and saLow were set.
		saQty = (int) ((saHigh - saLow) / saIncrement);
		factoredDecimalQty = saQty;
		axisLow = saLow / 100.0;
		axisHigh = saHigh / 100.0;
		axisIncrement = saIncrement / 100.0;
	}

	/**
	 * Adjust Y axis range to some available increments
	 * @param delta number of divisions added to the current range
	 */
	public void adjustStep(int delta){
		
		// Extends or shrinks the top by delta divisions, then picks a step near a tenth of the
		// range. Example: low 38, 7 divisions of 2, delta 1 gives high 54, spread 1.6, step 2, and
		// 8 divisions ending at 54.
		this.axisHigh = this.axisLow + (factoredDecimalQty + delta) * this.axisIncrement;
		double spread = (this.axisHigh-this.axisLow)/10.0;
		this.axisIncrement = 0;
		if(spread <= 0.02){
			this.axisIncrement = 0.02;
		}
		else if(spread <= 0.05){
			this.axisIncrement = 0.05;
		}
		else if(spread <= 0.10){
			this.axisIncrement = 0.10;
		}		
		else if(spread <= 0.20){
			this.axisIncrement = 0.20;
		}		
		else if(spread <= 0.50){
			this.axisIncrement = 0.50;
		}		
		else if(spread <= 1.0){
			this.axisIncrement = 1.0;
		}		
		else if(spread <= 2.0){
			this.axisIncrement = 2.0;
		}	
		else if(spread <= 4.0){
			this.axisIncrement = 5.0;
		}
		else if(spread <= 8.0){
			this.axisIncrement = 10.0;
		}
		else if(spread <= 16.0){
			this.axisIncrement = 20.0;
		}	
		else if(spread <= 32.0){
			this.axisIncrement = 50.0;
		}
		else if(spread <= 64.0){
			this.axisIncrement = 100.0;
		}
		else if(spread <= 128.0){
			this.axisIncrement = 200.0;
		}
		else{
			this.axisIncrement = 500.0;
		}
		this.factoredDecimalQty = 0;
		// Counts steps until they reach the new high, then snaps high onto that grid. If the range
		// is zero or negative, the count stays 0.
		while(this.axisLow + this.factoredDecimalQty * this.axisIncrement < this.axisHigh){
			this.factoredDecimalQty ++;
		}
		this.axisHigh = this.axisLow + this.factoredDecimalQty * this.axisIncrement;
	}

	/**
	 * The number of divisions of the Y axis of the chart
	 */
	public int getDivisions() {
		return factoredDecimalQty;
	}

	public double getUpperBound() {
		return axisHigh;
	}

	public double getStep() {
		return axisIncrement;
	}

	public double getLowerBound() {
		return axisLow;
	}

}
