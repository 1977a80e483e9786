/*
 * Computes an intraday volume-weighted average price that restarts each day in the stock's
 * schedule time zone, plus three pairs of bands at user-set multiples of a rolling standard
 * deviation. calculateFrom ignores from and rebuilds every list. It clears the bands, fills ticks
 * with the running VWAP, fills in defaults for missing parameters, then adds one entry per bar to
 * each band. On the intraday path, all seven lists in seriesData therefore end with the same
 * length as priceData.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.TickPriceSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VwapBandsIndicator extends BaseIndicator {

	private List<Double> cumulativeValues = new ArrayList<Double>();

	// Indicator data, containing the values of the indicator for each point in the chart panel.
	private List<Double> upperBand1 = new ArrayList<Double>();
	private List<Double> lowerBand1 = new ArrayList<Double>();

	private List<Double> upperBand2 = new ArrayList<Double>();
	private List<Double> lowerBand2 = new ArrayList<Double>();

	private List<Double> upperBand3 = new ArrayList<Double>();
	private List<Double> lowerBand3 = new ArrayList<Double>();

	public VwapBandsIndicator() {

	code = "VWP";

	// The order matches getLineStyles: VWAP, then the upper and lower band for each of the three
	// multiples.
	seriesData = new List[]{
			ticks,
			upperBand1,
			lowerBand1,
			upperBand2,
			lowerBand2,
			upperBand3,
			lowerBand3 };

    color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter p1 = new Parameter("param1", ParamType.INT);
		p1.setKey("Periode");
		p1.setMinimum(1.0);
		p1.setNumber(10.0);
		Parameter p2 = new Parameter("param2", ParamType.DOUBLE);
		p2.setKey("StDev1");
		p2.setStep(0.1);
		p2.setNumber(1.0);
		Parameter p3 = new Parameter("param3", ParamType.DOUBLE);
		p3.setKey("StDev2");
		p3.setStep(0.1);
		p3.setNumber(2.0);
		Parameter p4 = new Parameter("param4", ParamType.DOUBLE);
		p4.setKey("StDev3");
		p4.setStep(0.1);
		p4.setNumber(3.0);

		return new Parameter[] { p1, p2, p3, p4 };
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle("VWAP", ChartType.LINE_BI, getDefaultColor(), getLineWidth(), LineStyle.DASH0),
				new LineStyle("SD 1+", ChartType.LINE_UNI, getDefaultColor(), 1, LineStyle.DASH2, true),
				new LineStyle("SD 1-", ChartType.LINE_UNI, getDefaultColor(), 1, LineStyle.DASH2, true),
				new LineStyle("SD 2+", ChartType.LINE_UNI, getDefaultColor(), 1, LineStyle.DASH2, true),
				new LineStyle("SD 2-", ChartType.LINE_UNI, getDefaultColor(), 1, LineStyle.DASH2, true),
				new LineStyle("SD 3+", ChartType.LINE_UNI, getDefaultColor(), 1, LineStyle.DASH2, true),
				new LineStyle("SD 3-", ChartType.LINE_UNI, getDefaultColor(), 1, LineStyle.DASH2, true) };

	}

	 @Override
	 	public ChartType[] getLineTypes(int subIndice) {
		// The same four chart types are offered for any sub-series index.
		return new ChartType[] { ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI };
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres parametres, int from) {

		this.chart = chart;
		priceData = chart.getTicks();

		upperBand1.clear();
		lowerBand1.clear();

		upperBand2.clear();
		lowerBand2.clear();

		upperBand3.clear();
		lowerBand3.clear();

		// With no bars, or on a non-intraday or tick-by-tick periodicity, the VWAP series and the
		// band lists are left empty.
		if (priceData.size() == 0) {
			ticks.clear();
			return;
		}

		if (!chart.getPeriodicite().isIntradayNotTickByTick()) {
			ticks.clear();
			return;
		}

		cumulativeValues.clear();
		ticks.clear();

		Date dt_pre = null;
		double cumulatedVolumePrice = 0.0, cumulatedVolume = 0L;

		// Seeding with the first bar's day makes that bar take the accumulate branch, adding onto
		// zero sums.
		dt_pre = DateHelper.startOfDayIn(priceData.get(0).getDate(), chart.getStock().getCurrentSchedule().getTimeZone());
		
		for (int k = 0; k < priceData.size(); k++) {
			Tick tick = priceData.get(k);
			Date dt_current = DateHelper.startOfDayIn(priceData.get(k).getDate(), chart.getStock().getCurrentSchedule()
					.getTimeZone());

			// Day changes are detected by comparing start-of-day dates. A later day restarts both
			// sums at the current bar, while a bar dated earlier than dt_pre changes neither sum
			// and repeats the previous VWAP.
			if (dt_current.equals(dt_pre)) {
				cumulatedVolume += tick.getVolume();
				cumulatedVolumePrice += typicalVolume(k);
			} else if (dt_current.after(dt_pre)) {
				cumulatedVolume = tick.getVolume();
				cumulatedVolumePrice = typicalVolume(k);
				dt_pre = dt_current;
			}

			// The running sum of typical price times volume is divided by the running volume. A
			// first bar at typical 100 with volume 200 gives 20000 / 200 = 100, and a next bar at
			// 102 with volume 300 gives (20000 + 30600) / 500 = 101.2.
			ticks.add(cumulatedVolumePrice / cumulatedVolume);
		}

		// These keys match the parameter keys declared in getParameters(); the defaults written
		// here are what get read when a parameter is not set.
		if (parametres.get("Periode") == null) {
			parametres.setInt("Periode", 10);
		}
		final int period = parametres.getInt("Periode");

		if (parametres.get("StDev1") == null) {
			parametres.setInt("StDev1", 1);
		}
		final double ecartType1 = parametres.getDouble("StDev1");

		if (parametres.get("StDev2") == null) {
			parametres.setInt("StDev2", 2);
		}
		final double ecartType2 = parametres.getDouble("StDev2");

		if (parametres.get("StDev3") == null) {
			parametres.setInt("StDev3", 3);
		}
		final double ecartType3 = parametres.getDouble("StDev3");

		// The deviation is taken over a series built from the bars, with period as its length, not
		// over the VWAP values.
		final Series stdev = new StandardDeviation(new TickPriceSeries(priceData::get), period);

		for (int k = 0; k < priceData.size(); k++) {
			final double sigma = stdev.valueAt(k);
			// A NaN deviation puts null in all six bands for that bar, so the bands stay
			// index-aligned with ticks.
			if (!Double.isNaN(sigma)) {
				double value = (Double) ticks.get(k);
				// With VWAP 101.2, sigma 0.5 and multipliers 1, 2 and 3, the bands are
				// 101.7/100.7, 102.2/100.2 and 102.7/99.7.
				upperBand1.add(value + ecartType1 * sigma);
				lowerBand1.add(value - ecartType1 * sigma);

				upperBand2.add(value + ecartType2 * sigma);
				lowerBand2.add(value - ecartType2 * sigma);

				upperBand3.add(value + ecartType3 * sigma);
				lowerBand3.add(value - ecartType3 * sigma);
			} else {
				upperBand1.add(null);
				lowerBand1.add(null);

				upperBand2.add(null);
				lowerBand2.add(null);

				upperBand3.add(null);
				lowerBand3.add(null);
			}
		}

	}

	private double typicalVolume(int k) {
		Tick tick = priceData.get(k);
		// A missing bar adds nothing to the price-volume sum.
		return ((tick != null) ? (tick.getTypical() * tick.getVolume()) : 0);
	}

}
