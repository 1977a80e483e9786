/*
 * Computes the Aroon Up and Aroon Down lines over a rolling window of bars, plus an oscillator
 * derived from them, and stores all three per chart bar. calculate takes the bars from the chart,
 * then computeAroon clears the three lists and rebuilds them bar by bar. For each bar the up value
 * is added before the down value and the oscillator, because the oscillator reads both lines back
 * at that index. A bar whose computation throws gets null instead of a value.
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

import java.util.ArrayList;
import java.util.List;

public class AroonIndicator extends BaseIndicator {

	// Indicator data, containing the values of the indicator for each point in the chart panel.
	private List<Double> aroonUpValues = new ArrayList<Double>();
	private List<Double> aroonDownValues = new ArrayList<Double>();

	public AroonIndicator() {

		code = "ARO";
		// The three series follow the order of the three styles from getLineStyles: oscillator, up
		// line, down line.
		seriesData = new List[]{
                ticks,
                aroonUpValues,
                aroonDownValues };

        color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public boolean isOscillator() {
		return true;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter p1 = new Parameter("param1", ParamType.INT);
		p1.setKey("Periode");
		p1.setMinimum(1.0);
		p1.setNumber(10.0);
		return new Parameter[] { p1 };
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
				new LineStyle(code, ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0, true),
				new LineStyle("UP", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveColor(), getLineWidth(), LineStyle.DASH0, true),
				new LineStyle("DOWN", ChartType.LINE_UNI, GraphColorPalette.getAlertColor(), getLineWidth(), LineStyle.DASH0, true) };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		// The base call's return value is discarded; this method relies on that call preparing
		// plotSettings, which is then adjusted and returned.
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("entier");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(false);
		return plotSettings;
	}

	@Override
	public void calculate(ChartPanel chart, Parametres parametres) {
		
		priceData = chart.getTicks();
		
		int period = parametres.getInt("Periode");
		computeAroon(period);
		this.label = getLabel() + " " +period + " " + Messages.getLocalizedString("word.periods") + " : Aroon+ ("
		+ Messages.getLocalizedString("word.green") + ")  Aroon- ("
		+ Messages.getLocalizedString("word.red") + ")";
	}

	private void computeAroon(int period) {

		ticks.clear();
		aroonDownValues.clear();
		aroonUpValues.clear();

		for (int k = 0; k < priceData.size(); k++) {
			try {
				// Any exception while scanning the window stores null for this bar instead of
				// stopping the loop.
				aroonUpValues.add(aroonUpAt(k, period));
			} catch (Exception e) {
				aroonUpValues.add(null);
			}
			try {
				aroonDownValues.add(aroonDownAt(k, period));
				// The oscillator unboxes both stored values, so a null up value from the block
				// above throws here and the oscillator entry becomes null too.
				ticks.add(oscillatorValue(k));
			} catch (Exception e) {
				aroonDownValues.add(null);
				ticks.add(null);
			}
		}

	}

	    /**
	     * Shifts and halves Up minus Down; for example, Up 80 and Down 20 give (80 - 20 + 100) / 2
	     * = 80.
	     */
	    private double oscillatorValue(int k) {
          return (getAroonUp(k) - getAroonDown(k) + 100) / 2;
	    }

	    private double getAroonDown(int k) {
	    	return aroonDownValues.get(k);
	    }
	    
		private double getAroonUp(int k) {
			return aroonUpValues.get(k);
		}
	    
	private double aroonDownAt(int k, int period) {

		int aroon = period;
		double min = Double.MAX_VALUE;

		for (int i = k - period + 1; i <= k; i++) {
			final Tick tick = priceData.get(i);

			// The strict comparison keeps the oldest bar when several share the lowest low, so
			// ties give the larger distance.
			if (tick.getLow() < min) {
				min = tick.getLow();
				aroon = k - i;
			}
		}

		// aroon is the number of bars since the lowest low. With period 10 and the low 3 bars
		// back, the result is 100 * (1 - 3/9) ≈ 66.67, and a low on the current bar gives 100.
		return 100 * (1 - ((double) aroon / (period - 1)));

	}
	
	private double aroonUpAt(int k, int period) {

		int aroon = period;
		double max = Double.MIN_VALUE;

		for (int i = k - period + 1; i <= k; i++) {
			final Tick tick = priceData.get(i);

			// Same scan as aroonDownAt, applied to highs; ties again keep the oldest bar.
			if (tick.getHigh() > max) {
				max = tick.getHigh();
				aroon = k - i;
			}
		}

		return 100 * (1 - ((double) aroon / (period - 1)));

	}


}
