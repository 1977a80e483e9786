/*
 * Computes an oscillator as the difference between a fast and a slow double exponential average of
 * the close, plus a trigger line that is a double exponential average of that oscillator, and
 * their gap. calculate reads three periods and builds decaying weight tables with initWeights. It
 * then calls computeOscillator, which seeds the averages from those tables at one bar and updates
 * them recursively afterwards. Results fill ticks (oscillator), signalValues (trigger) and
 * differenceValues (gap), and each list ends with one entry per bar.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Oscillator built from the difference between a short and a long double exponential average of the close, with a
 * smoothed trigger line and the difference between both.
 *
 */
public class TripleEmaOscillator extends BaseIndicator {

	protected List<Double> signalValues = new ArrayList<Double>();
	protected List<Double> differenceValues = new ArrayList<Double>();
	/**
	 * In each weight table, entry j is lambda^j with lambda = 1 - 2 / (period + 1), and the
	 * matching sum totals the table. initWeights fills both, and the compute*Ema methods read
	 * them.
	 */
	protected List<Double> fastWeights = new ArrayList<Double>();
	protected List<Double> mediumWeights = new ArrayList<Double>();
	protected List<Double> slowWeights = new ArrayList<Double>();
	protected double fastWeightSum, mediumWeightSum, slowWeightSum;

	public TripleEmaOscillator() {
		code = "MZLD";
		seriesData = new List[] { this.differenceValues, this.ticks, this.signalValues };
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
		param1.setKey("Periode Ct");
		param1.setMinimum(1);
		param1.setNumber(12);

		Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey("Periode Lt");
		param2.setMinimum(1);
		param2.setRequired(true);
		param2.setNumber(26);

		Parameter param4 = new Parameter("param4", ParamType.INT);
		param4.setKey("Periode Tr");
		param4.setMinimum(1);
		param4.setRequired(true);
		param4.setNumber(9);

		return new Parameter[] { param1, param2, param4 };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {

		super.getDrawingStyle();

		plotSettings.setAlignment(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(false);

		return plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles() {
		LineStyle lineStyle1 = new LineStyle("Osc", ChartType.LINE_UNI, getDefaultColor(), getLineWidth(),
				LineStyle.DASH0);
		LineStyle lineStyle2 = new LineStyle("Trig", ChartType.LINE_UNI, GraphColorPalette.getAlertColor(),
				getLineWidth(), LineStyle.DASH2, true);
		LineStyle lineStyle3 = new LineStyle("Diff", ChartType.HISTO_BI_SIGN_VAR, getDefaultColor(), getLineWidth(),
				LineStyle.DASH0, true);
		LineStyle[] styles = { lineStyle1, lineStyle2, lineStyle3 };
		return styles;
	}

	@Override
	public void calculate(ChartPanel chart, Parametres params) {
		this.priceData = chart.getTicks();

		int ct = params.getInt("Periode Ct");
		int lt = params.getInt("Periode Lt");
		int trig = params.getInt("Periode Tr");

		// This must run before computeOscillator, whose seeding divides by fastWeightSum and
		// mediumWeightSum.
		initWeights(ct, lt, trig);

		try {
			computeOscillator(ct, lt, trig);
		} catch (Exception e) {
			// A failure is only printed, leaving the lists as far as they got; the label below is
			// still updated.
			e.printStackTrace();
		}

		if (chart.getVisibleBars() == ChartPanel.initialIndex) {
			this.label = getLabel() + " " + ct + "-" + lt + "   Trigger " + trig + " "
					+ Messages.getLocalizedString("word.periods");
		} else {
			this.label = getLabel() + " " + ct + "-" + lt + "-" + trig;
		}
	}

	@Override
	public void paintAt(ChartPanel fenetreGraphique, Graphics2D malette, Parametres parametres, int x,
			GraphIndicatorFormat options) {
		super.paintAt(fenetreGraphique, malette, parametres, x, options);
	}

	protected void computeOscillator(int c, int l, int t) {
		// With the default periods 12, 26 and 9 this is 5 * 47 = 235, so the loop below starts at
		// bar -235.
		final int startIndex = 5 * (c + l + t); // Allow enough boundary lag before starting the computation of the
												// oscillator
		final double K_c = 2.0 / (c + 1);
		final double K_l = 2.0 / (l + 1);
		final double K_t = 2.0 / (t + 1);
		double e1c = 0, e2c = 0, e1l = 0, e2l = 0, e1t = 0, e2t = 0;

		ticks.clear();
		signalValues.clear();
		differenceValues.clear();

		// The seed bar is the first bar whose longest seed window lies within the data. For
		// example, with 26 this gives 25.
		int minIndex = Math.max(l, c) - 1;
		// Values are appended only when i >= 0, so all three lists end with priceData.size()
		// entries aligned to bars. Bars up to minIndex and bars with null ticks get null in all
		// three.
		for (int i = -startIndex; i < priceData.size(); i++) {
			Double osc = null;
			Double trig = null;
			Double diff = null;

			Tick tick = priceData.getTick(i);
			if (tick != null) {
				if (i > minIndex) {
					// The second stage smooths the first, and 2 * e1 - e2 gives the double
					// exponential value for each period.
					e1c = K_c * tick.getClose() + (1 - K_c) * e1c;
					e2c = K_c * e1c + (1 - K_c) * e2c;

					e1l = K_l * tick.getClose() + (1 - K_l) * e1l;
					e2l = K_l * e1l + (1 - K_l) * e2l;

					osc = (2 * e1c - e2c) - (2 * e1l - e2l);

					// The trigger stages start from 0 because no oscillator value exists until the
					// bar after minIndex.
					e1t = K_t * osc + (1 - K_t) * e1t;
					e2t = K_t * e1t + (1 - K_t) * e2t;

					trig = 2 * e1t - e2t;

					diff = osc - trig;
				} else {
					if (i == minIndex) { // initialize with exact EMA
						e1c = computeFastEma(c, i);
						e1l = computeMediumEma(l, i);
						// The second stages start equal to the seed, so 2 * e1 - e2 begins at the
						// seed instead of being pulled toward 0.
						e2c = e1c;
						e2l = e1l;
					}
				}
			}
			if (i >= 0) {
				ticks.add(osc);
				signalValues.add(trig);
				differenceValues.add(diff);
			}
		}
	}

	/**
	 * Gives the newest close weight 1, the next lambda, and so on. Example with c = 3: lambda =
	 * 0.5, weights are 1, 0.5 and 0.25 (sum 1.75), and closes 10, 8, 6 give 15.5 / 1.75 ≈ 8.857. A
	 * null tick adds nothing, but the divisor stays the full sum.
	 */
	protected double computeFastEma(int c, int i) {
		double wsum = 0;
		for (int k = i; k >= i - c + 1; k--) {
			Tick tick = priceData.getTick(k);
			if (tick != null) {
				wsum += fastWeights.get(i - k) * tick.getClose();
			}
		}
		return wsum / fastWeightSum;
	}

	protected double computeMediumEma(int l, int i) {
		double wsum = 0;
		for (int k = i; k >= i - l + 1; k--) {
			Tick tick = priceData.getTick(k);
			if (tick != null) {
				wsum += mediumWeights.get(i - k) * tick.getClose();
			}
		}
		return wsum / mediumWeightSum;
	}

	/**
	 * Uses the same weighting as computeFastEma, over t values read from src through getValueOf.
	 */
	protected double computeSlowEma(List src, int t, int i) {
		double wsum = 0;
		for (int k = i; k >= i - t + 1; k--) {
			wsum += slowWeights.get(i - k) * getValueOf(src, k);
		}
		return wsum / slowWeightSum;
	}

	/**
	 * Each table gets exactly period entries. A period of 1 gives lambda 0 and a single weight of
	 * 1, so the seed is just the current close.
	 */
	protected void initWeights(int c, int l, int t) {

		this.fastWeights.clear();
		this.mediumWeights.clear();
		this.slowWeights.clear();
		this.fastWeightSum = 1.0;
		double g = 1.0;
		double lambda_c = 1.0 - (2.0 / (c + 1));
		fastWeights.add(1.0);
		for (int i = 1; i < c; i++) {
			g *= lambda_c;
			fastWeights.add(g);
			fastWeightSum += g;
		}

		this.mediumWeights.clear();
		this.mediumWeightSum = 1.0;
		g = 1.0;
		double lambda_l = 1.0 - (2.0 / (l + 1));
		mediumWeights.add(1.0);
		for (int i = 1; i < l; i++) {
			g *= lambda_l;
			mediumWeights.add(g);
			mediumWeightSum += g;
		}

		this.slowWeights.clear();
		this.slowWeightSum = 1.0;
		g = 1.0;
		double lambda_t = 1.0 - (2.0 / (t + 1));
		slowWeights.add(1.0);
		for (int i = 1; i < t; i++) {
			g *= lambda_t;
			slowWeights.add(g);
			slowWeightSum += g;
		}
	}
}
