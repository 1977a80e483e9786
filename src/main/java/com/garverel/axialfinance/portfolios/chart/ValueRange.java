/*
 * Computes the portfolio chart's Y axis in percent. Portfolio values become percents of base,
 * while index values are used as they are. The extremes are clamped and widened onto a 1-2-5 step
 * with at most 10 divisions. setData must run before the getters are used; LinePlotter,
 * PortfolioChart and YAxisPanel read the results.
 */
package com.garverel.axialfinance.portfolios.chart;

import java.util.List;

import org.apache.commons.lang.mutable.MutableDouble;

/**
 * Computes the Y axis range of the portfolio chart, in percent of the base value.
 */
public class ValueRange {

	private double max;
	private double min;
	private double step;
	private int divisions;
	private List<Double> values;
	private MutableDouble base;
	private List<Double> indexValues;
	private int scaleFactor = 1;

	public void setData(List<Double> values, MutableDouble base, List<Double> indexValues) {
		this.values = values;
		this.base = base;
		// A zero base is replaced inside the caller's MutableDouble, so the caller's object also
		// holds 1.0 afterwards.
		if (this.base.doubleValue() == 0.0) {
			this.base.setValue(1.0);
		}
		this.indexValues = indexValues;
		computeBounds();
	}

	public int getDivisions() {
		return this.divisions;
	}

	public double getStep() {
		return this.step;
	}

	public double getMin() {
		return this.min;
	}

	public double getMax() {
		return this.max;
	}

	private void computeBounds() {
		double percent;
		// With both lists empty, high and low fall back to 100%, the base value. The clamping below
		// limits them to the range -10000..10000.
		double high = -Double.MAX_VALUE, low = Double.MAX_VALUE;
		for (Double p : values) {
			percent = 100 * p / base.doubleValue();
			if (high < percent) {
				high = percent;
			}
			if (low > percent) {
				low = percent;
			}
		}
		for (Double p : indexValues) {
			if (high < p) {
				high = p;
			}
			if (low > p) {
				low = p;
			}
		}
		
		if (high < low) {
			high = 100.0;
			low = 100.0;
		}
		if(high > 10000.0) high = 10000;
		if(low < -10000.0) low = -10000;
			
		// Works in hundredths of a percent, padded by 1 below and 2 above. Example: 95% and 112%
		// become 9499 and 11202.
		computeNiceScale(100*scaleFactor*low - 1, 100*scaleFactor*high + 2);

	}

	private void computeNiceScale(double low, double high) {
		int maxDivisions = 10;
		this.divisions = maxDivisions + 1;
		step = 1.0;
		double hi = 0.0, lo = 0.0;

		// For 9499..11202 the step grows until 200, where 9400..11400 has 10 divisions. That gives
		// min 94, step 2 and max 114. Beyond the table the step jumps to 100000000 and stays
		// there.
		for (int i = 0; (divisions > maxDivisions) && (i < 25); i++) {
			hi = step * Math.ceil(high / step);
			lo = step * Math.floor(low / step);
			divisions = (int) ((hi - lo) / step);
			if (divisions > 10) {
				if (step == 1.0) {
					step = 2.0;
				}
				else if (step == 2.0) {
					step = 5.0;
				}
				else if (step == 5.0) {
					step = 10.0;
				}
				else if (step == 10.0) {
					step = 20.0;
				}
				else if (step == 20.0) {
					step = 50.0;
				}
				else if (step == 50.0) {
					step = 100.0;
				}
				else if (step == 100.0) {
					step = 200.0;
				}
				else if (step == 200.0) {
					step = 500.0;
				}
				else if (step == 500.0) {
					step = 1000.0;
				}
				else if (step == 1000.0) {
					step = 2000.0;
				}
				else if (step == 2000.0) {
					step = 5000.0;
				}
				else if (step == 5000.0) {
					step = 10000.0;
				}
				else if (step == 10000.0) {
					step = 20000.0;
				}
				else if (step == 20000.0) {
					step = 50000.0;
				}
				else if (step == 50000.0) {
					step = 100000.0;
				}
				else if (step == 100000.0) {
					step = 200000.0;
				}
				else if (step == 200000.0) {
					step = 500000.0;
				}
				else if (step == 500000.0) {
					step = 1000000.0;
				}
				else if (step == 1000000.0) {
					step = 2000000.0;
				}
				else if (step == 2000000.0) {
					step = 5000000.0;
				}
				else if (step == 5000000.0) {
					step = 10000000.0;
				}
				else {
					step = 100000000.0;
				}
			}
		}

		// Ceiling keeps a partial band, so max is never below hi.
		divisions = (int) Math.ceil((hi-lo) / step);
		min = lo / (100*scaleFactor);
		step = step/(100*scaleFactor);
		max = min + (divisions * step);
	}
}
