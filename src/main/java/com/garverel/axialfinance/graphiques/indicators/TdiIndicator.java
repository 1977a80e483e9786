/*
 * Computes an oscillator from an RSI of tick prices and stores one value per bar in each output
 * list. The RSI itself goes into ticks. Two Wilder averages of it form the price and signal lines,
 * and a third forms the middle band. The upper and lower bands sit dev standard deviations of that
 * middle band above and below it. calculateFrom looks up the keys declared in getParameters, so
 * the two must stay in step, and it stores non-finite results as null rather than NaN.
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
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.RelativeStrengthIndex;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.WilderAverage;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TdiIndicator extends BaseIndicator{

	private List<Double> plValues = new ArrayList<Double>();
	private List<Double> slValues = new ArrayList<Double>();
	private List<Double> middleBandValues = new ArrayList<Double>();
	private List<Double> upperBandValues = new ArrayList<Double>();
	private List<Double> lowerBandValues = new ArrayList<Double>();

	public TdiIndicator() {
		code = "TDI";
		seriesData = new List[] { plValues, slValues, middleBandValues, upperBandValues, lowerBandValues };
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

	/**
	 * Each key set here is the exact string calculateFrom passes to getInt or getDouble; renaming
	 * it on one side only breaks the lookup.
	 */
	@Override
	public Parameter[] getParameters() {
		Parameter pForce = new Parameter("param1", ParamType.INT);
		pForce.setKey("Per Rsi"); //$NON-NLS-1$
		pForce.setMinimum(1);
		pForce.setNumber(13);

		Parameter pSlowing = new Parameter("param2", ParamType.INT);
		pSlowing.setKey("Per PL");  //$NON-NLS-1$
		pSlowing.setMinimum(1);
		pSlowing.setRequired(true);
		pSlowing.setNumber(2);

		Parameter pDblSlowing = new Parameter("param4", ParamType.INT);
		pDblSlowing.setKey("Per SL");  //$NON-NLS-1$
		pDblSlowing.setMinimum(1);
		pDblSlowing.setRequired(true);
		pDblSlowing.setNumber(7);

		Parameter pFastSmooth = new Parameter("param5", ParamType.INT);
		pFastSmooth.setKey("Per MBL");  //$NON-NLS-1$
		pFastSmooth.setMinimum(1);
		pFastSmooth.setRequired(true);
		pFastSmooth.setNumber(34);

		Parameter pSlowSmooth = new Parameter("param6", ParamType.DOUBLE);
		pSlowSmooth.setKey("StDev");  //$NON-NLS-1$
		pSlowSmooth.setStep(0.1);
		pSlowSmooth.setNumber(2.0);

		return new Parameter[] { pForce, pSlowing, pDblSlowing, pFastSmooth, pSlowSmooth };
	}

	/**
	 * After the base format is built, the title, decimals and visibility are overridden, so the
	 * returned format starts hidden.
	 */
	@Override
	public GraphIndicatorFormat getDrawingStyle() {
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
				new LineStyle("Pr Line", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveTextColor(), 1, LineStyle.DASH0), //$NON-NLS-1$
				new LineStyle("Sig Line", ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), 1, LineStyle.DASH0), //$NON-NLS-1$
				new LineStyle("MB Line", ChartType.LINE_UNI, Color.BLUE, 1.5f, LineStyle.DASH2, true), //$NON-NLS-1$
				new LineStyle("Vol H", ChartType.LINE_UNI, Color.BLUE, 1, LineStyle.DASH0, true), //$NON-NLS-1$
				new LineStyle("Vol L", ChartType.LINE_UNI, Color.BLUE, 1, LineStyle.DASH0, true) //$NON-NLS-1$
		};
	}

	@Override
	public double[] getLevels() {
		// Fixed horizontal reference levels at 68 and 32 on the RSI scale.
		return new double[] { 68, 32 };
	}

	@Override
	public void calculateFrom(ChartPanel chartPanel, Parametres parametres, int loadStartIndex) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();

		int pRsi = parametres.getInt("Per Rsi");  //$NON-NLS-1$
		int pPrice = parametres.getInt("Per PL");  //$NON-NLS-1$

		int pSignal = parametres.getInt("Per SL");  //$NON-NLS-1$
		int pFastsmooth = parametres.getInt("Per MBL");  //$NON-NLS-1$
		double dev = parametres.getDouble("StDev");  //$NON-NLS-1$

		// The loop below writes with set(i), which needs every list to already reach index
		// priceData.size() - 1; the reset and resizes run first for that.
		resetTicks();
		resize(plValues);
		resize(slValues);
		resize(middleBandValues);

		resize(upperBandValues);
		resize(lowerBandValues);

		// The RSI is cached because three averages and the loop read it. sFast is cached because
		// both the loop and sDev read it.
		Series sRsi1 = new CachedSeries(new RelativeStrengthIndex(new TickPriceSeries(this.priceData::getTick), pRsi));
		Series sPrice = new WilderAverage(sRsi1, pPrice);
		Series sSignal = new WilderAverage(sRsi1, pSignal);
		Series sFast = new CachedSeries(new WilderAverage(sRsi1, pFastsmooth));

		Series sDev = new StandardDeviation(sFast, pFastsmooth);

		// Only indices from loadStartIndex on are written here; earlier entries keep whatever the
		// reset and resizes left.
		for (int i = loadStartIndex; i < priceData.size(); i++) {
			double close = sRsi1.valueAt(i);
			this.ticks.set(i, Double.isFinite(close) ? close : null);
			close = sPrice.valueAt(i);
			plValues.set(i, Double.isFinite(close) ? close : null);
			close = sSignal.valueAt(i);
			slValues.set(i, Double.isFinite(close) ? close : null);
			close = sFast.valueAt(i);
			middleBandValues.set(i, Double.isFinite(close) ? close : null);

			try {

				// If the middle band is null, unboxing here throws and the catch sets both bands
				// to null. With dev 2.0, a middle of 50 and a deviation of 5, the bands are 60 and
				// 40.
				double middleValue = middleBandValues.get(i);
				double stDev = sDev.valueAt(i);

				upperBandValues.set(i, middleValue + dev * stDev);
				lowerBandValues.set(i, middleValue - dev * stDev);

			} catch (Exception x) {
				if (i >= 0 && i < upperBandValues.size())
					upperBandValues.set(i, null);
				if (i >= 0 && i < lowerBandValues.size())
					lowerBandValues.set(i, null);
			}

		}

		// With the default parameters this gives the getLabel() text followed by " : RSI 13 - PL 2
		// - SL 7 - MBL 34 - StDev 2", because the pattern 0.### drops trailing zeros.
		this.label = String.format("%s : RSI %d - PL %d - SL %d - MBL %d - %s %s", //$NON-NLS-1$
				getLabel(), pRsi, pPrice, pSignal, pFastsmooth, "StDev", //$NON-NLS-1$
				new DecimalFormat("0.###").format(dev));  //$NON-NLS-1$
	}

}
