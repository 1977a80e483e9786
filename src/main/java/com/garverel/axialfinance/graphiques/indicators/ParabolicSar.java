/*
 * Computes the parabolic stop-and-reverse level for the chart ticks and splits it into three
 * series: one filled only during uptrends, one only during downtrends, and one with every value.
 * calculate turns the parameters into an acceleration step and cap. computeSar clears the lists,
 * and initTrend seeds the direction, extreme and SAR from the first period ticks. stepSar then
 * updates those shared fields one tick at a time, so ticks must be stepped in order.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.LinearRegression;

import java.util.ArrayList;
import java.util.List;

public class ParabolicSar extends BaseIndicator {

	/**
	 * Seeding window of 2 ticks, so the first plotted value is at index 1.
	 */
	private int period;
	private List<Double> downSar;
	private List<Double> upSar;
	private List<Double> allSar;
	private boolean trendUp;
	/**
	 * The highest high during an uptrend or the lowest low during a downtrend; each step pulls the
	 * SAR toward it.
	 */
	private double extremePoint;
	private double sarValue;
	/**
	 * Starts at accelStep, grows by accelStep at each new extreme up to maxAccel, and resets on a
	 * reversal.
	 */
	private double accelFactor;
	private double accelStep;
	private double maxAccel;

	public ParabolicSar() {
		super();
		period = 2;
		downSar = new ArrayList<>();
		upSar = new ArrayList<>();
		allSar = new ArrayList<>();
		code = "SAR";
		seriesData = new List[] { downSar, upSar, allSar };
		color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters() {
		var accelParam = new Parameter("param4", ParamType.DOUBLE);
		accelParam.setKey("PcAccel");
		accelParam.setStep(0.1);
		accelParam.setNumber(2.0);

		var maxParam = new Parameter("param2", ParamType.INT);
		maxParam.setKey("MaxRatio");
		maxParam.setMinimum(1);
		maxParam.setNumber(10.0);

		return new Parameter[] { accelParam, maxParam };
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
				new LineStyle(Messages.getLocalizedString("word.style"), ChartType.DOT_BI, getDefaultColor(), 1f, LineStyle.DASH0) };
	}

	@Override
	public ChartType[] getLineTypes(int series) {
		return new ChartType[] { ChartType.DOT_UNI, ChartType.DOT_BI };
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void calculate(ChartPanel chartPanel, Parametres values) {
		priceData = chartPanel.getTicks();
		// The percentage becomes a fraction: the default 2.0 gives a step of 0.02, and MaxRatio 10
		// then gives a cap of 0.2.
		accelStep = values.getDouble("PcAccel") / 100;
		// The cap is a multiple of the step, so the default 10 lets the factor grow to ten steps.
		maxAccel = values.getInt("MaxRatio");
		if (maxAccel == 0)
			maxAccel = 10;
		maxAccel *= accelStep;
		computeSar();
	}

	private void computeSar() {
		downSar.clear();
		upSar.clear();
		allSar.clear();
		// With fewer ticks than the seeding window, all three series stay empty.
		if (priceData.size() < period) {
			return;
		}
		initTrend();
		// One null per leading unplotted tick keeps each list aligned with the chart ticks.
		for (int i = 0; i < period - 1; i++) {
			downSar.add(null);
			upSar.add(null);
			allSar.add(null);
		}

		// after period-1 index, parabolic factor is computed
		accelFactor = accelStep;
		for (int i = period - 1; i < priceData.size(); i++) {
			// may switch the trend direction
			var s = stepSar(i);
			// The side is chosen after stepSar, so a tick where the trend flips lands in the new
			// trend's series.
			if (trendUp) {
				upSar.add(s);
				downSar.add(null);
			} else {
				downSar.add(s);
				upSar.add(null);
			}
			allSar.add(s);
		}
	}

	/**
	 * A non-negative close slope seeds an uptrend, with the highest high as the extreme and the
	 * lowest low as the SAR; otherwise the roles swap.
	 */
	private void initTrend() {
		double max = 0d;
		double min = Double.MAX_VALUE;
		var closes = new ArrayList<Double>();
		for (int i = 0; i < period; i++) {
			var tick = priceData.get(i);
			closes.add(tick.getClose());
			if (max < tick.getHigh()) {
				max = tick.getHigh();
			}
			if (min > tick.getLow()) {
				min = tick.getLow();
			}
		}

		if (trendSlope(closes) >= 0) {
			trendUp = true;
			extremePoint = max;
			sarValue = min;
		} else {
			trendUp = false;
			extremePoint = min;
			sarValue = max;
		}
	}

	private double stepSar(int index) {
		var tick = priceData.get(index);

		if (trendUp) {
			// SAR 100, extreme 110 and factor 0.02 give 100.2.
			sarValue += accelFactor * (extremePoint - sarValue);
			// The SAR may not rise above the low of this tick or the one before. index − 1 is
			// valid because stepping starts at period − 1.
			sarValue = Math.min(sarValue, Math.min(tick.getLow(), priceData.get(index - 1).getLow()));
			// Touching the SAR reverses the trend: the old extreme becomes the SAR, this low
			// becomes the extreme, and the factor drops back to one step.
			if (tick.getLow() <= sarValue) {
				trendUp = false;
				sarValue = extremePoint;
				extremePoint = tick.getLow();
				accelFactor = accelStep;
			} else {
				if (extremePoint < tick.getHigh()) {
					extremePoint = tick.getHigh();
					// accelFactor increases until maxAccel
					accelFactor += accelStep;
					accelFactor = Math.min(maxAccel, accelFactor);
				}
			}
		} else {
			sarValue += accelFactor * (extremePoint - sarValue);
			// Mirror image: in a downtrend the SAR may not fall below the highs of this tick and
			// the previous one.
			sarValue = Math.max(sarValue, Math.max(tick.getHigh(), priceData.get(index - 1).getHigh()));
			if (tick.getHigh() >= sarValue) {
				trendUp = true;
				sarValue = extremePoint;
				extremePoint = tick.getHigh();
				accelFactor = accelStep;
			} else {
				if (extremePoint > tick.getLow()) {
					extremePoint = tick.getLow();
					// accelFactor increases until maxAccel
					accelFactor += accelStep;
					accelFactor = Math.min(maxAccel, accelFactor);
				}
			}
		}
		return sarValue;
	}

	/**
	 * Variant that tests for a reversal against the SAR before moving it and updates the extreme
	 * before moving. It applies no clamp to neighbouring ticks.
	 */
	private double stepSarAlternative(int index) {
		var tick = priceData.get(index);

		if (trendUp) {
			if (tick.getLow() <= sarValue) {
				trendUp = false;
				sarValue = extremePoint;
				extremePoint = tick.getLow();
				accelFactor = accelStep;
			} else {
				if (extremePoint < tick.getHigh()) {
					extremePoint = tick.getHigh();
					// accelFactor increases until maxAccel
					accelFactor += accelStep;
					accelFactor = Math.min(maxAccel, accelFactor);
				}
				sarValue += accelFactor * (extremePoint - sarValue);
			}
		} else {
			if (tick.getHigh() >= sarValue) {
				trendUp = true;
				sarValue = extremePoint;
				extremePoint = tick.getHigh();
				accelFactor = accelStep;
			} else {
				if (extremePoint > tick.getLow()) {
					extremePoint = tick.getLow();
					// accelFactor increases until maxAccel
					accelFactor += accelStep;
					accelFactor = Math.min(maxAccel, accelFactor);
				}
				sarValue += accelFactor * (extremePoint - sarValue);
			}
		}
		return sarValue;
	}

	private double capAccel(double accelFactor) {
		return Math.min(maxAccel, accelFactor + accelStep);
	}

	/**
	 * Least-squares slope of the closes against x = 1..n. An empty list gives 0, which initTrend
	 * treats as an uptrend.
	 */
	private double trendSlope(List<Double> values) {
		int n = values.size();
		if (n == 0) {
			return 0;
		}
		var ml = new LinearRegression();
		for (int i = 0; i < n; i++) {
			ml.add(i + 1, values.get(i));
		}
		return ml.slope();
	}
}
