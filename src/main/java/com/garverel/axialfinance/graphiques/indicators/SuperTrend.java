/*
 * Draws a trailing trend band. For each tick from the start index, bands are placed around a
 * linearly weighted average price, offset by the ratio times a weighted average half-range. A
 * direction flips when the chosen price crosses the previous tick's opposite band. The plotted
 * value in ticks is the lower band while the direction is up and the upper band while it is down,
 * and the inherited directions list records the direction per tick. The starting direction comes
 * from trendDirection, which scans backward before the loop begins.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.List;

public class SuperTrend extends ColoredLineIndicator {
	/**
	 * Both bands are kept per tick so that each tick can be compared with the previous tick's
	 * bands; neither is in seriesData.
	 */
	private List<Double> upperBand = new ArrayList<Double>();
	private List<Double> lowerBand = new ArrayList<Double>();

	public SuperTrend() {
		code = "SPTR";
		seriesData = new List[] { ticks };
		lineStyles = getLineStyles();
	}

	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(1);
		param1.setNumber(10);

		Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey("Type");
		param2.setMinimum(1);
		param2.setNumber(2);

		// Stored as a price field but read back with getInt("Prix") and passed to getPrix, while
		// the separate "Type" integer picks the formula in priceByType.
		Parameter param3 = new Parameter("param3", ParamType.PRIX);
		param3.setKey("Prix");
		param3.setValue(PriceField.MEDIAN);

		Parameter param4 = new Parameter("param4", ParamType.DOUBLE);
		param4.setKey("Ratio");
		param4.setStep(0.1d);
		param4.setNumber(1.80d);

		return new Parameter[] { param1, param2, param3, param4 };
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres param, int startIndex) {
		this.chart = chart;
		priceData = chart.getTicks();
		int p = param.getInt("Periode");
		int type = param.getInt("Type");
		int prix = param.getInt("Prix");
		double r = param.getDouble("Ratio");

		resetTicks();
		// directions and both band lists are written with set, so they are prepared alongside
		// ticks before the loop.
		resize(directions);
		resize(upperBand);
		resize(lowerBand);

		int direction = trendDirection(startIndex, p, prix, type, r);


		for (int i = startIndex; i < priceData.size(); i++) {
			Tick t = priceData.getTick(i);

			// A null tick is skipped, and its slots in every list keep what the preparation above
			// left.
			if (t != null) {
				double prixMoyen = averagePrice(i, p, prix);
				double ranges = averageRange(i, p);

				// E.g. a weighted price of 100, a weighted half-range of 2 and r = 1.8 give ub =
				// 103.6 and lb = 96.4.
				double ub = prixMoyen + r * ranges;
				double lb = prixMoyen - r * ranges;
				upperBand.set(i, ub);
				lowerBand.set(i, lb);

				double prixCloture = priceByType(i, type);
				if (i >= 1) {
					// A down direction turns up when the price reaches the previous upper band,
					// and an up direction turns down when it reaches the previous lower band;
					// otherwise it is kept, e.g. a previous ub of 103.6 and a price of 104 turn
					// the trend up.
					if (direction == -1) {
						if (prixCloture >= upperBand.get(i - 1)) {
							direction = 1;
						}
					} else if (direction == 1) {
						if (prixCloture <= lowerBand.get(i - 1)) {
							direction = -1;
						}
					}
				}

				Double bande;
				// In an uptrend the line follows the lower band, and in a downtrend the upper
				// band.
				if (direction == 1) {
					bande = lowerBand.get(i);
				} else {
					bande = upperBand.get(i);
				}

				directions.set(i, direction);
				ticks.set(i, bande);
			}
		}
	}

	/**
	 * Types 1 to 6 select close, median, typical, close-weighted typical and two variants using
	 * the previous close; any other value falls back to the median.
	 */
	private double priceByType(int index, int type) {
		Tick t = priceData.getTick(index);

		switch (type) {
		case 1:
			return t.getClose();
		case 2:
			return (t.getHigh() + t.getLow()) / 2;
		case 3:
			return (t.getHigh() + t.getLow() + t.getClose()) / 3;
		case 4:
			// The close is counted twice, so the four weights add up to the divisor of 4.
			return (t.getHigh() + t.getLow() + 2 * t.getClose()) / 4;
		case 5:
			// Types 5 and 6 swap in the previous close, and fall back to the current close when
			// the previous tick is null.
			Tick tp = priceData.getTick(index - 1);
			if (tp != null) {
				return (t.getHigh() + t.getLow() + tp.getClose()) / 3;
			} else {
				return (t.getHigh() + t.getLow() + t.getClose()) / 3;
			}
		case 6:
			Tick tp2 = priceData.getTick(index - 1);
			if (tp2 != null) {
				return (t.getHigh() + t.getLow() + 2 * tp2.getClose()) / 4;
			} else {
				return (t.getHigh() + t.getLow() + 2 * t.getClose()) / 4;
			}

		default:
			return (t.getHigh() + t.getLow()) / 2;
		}
	}

	// Linearly weighted average of the price over the last a ticks
	private double averagePrice(int i, int a, int prix) {
		// Weights run from 1 on the oldest non-null tick upward, and null ticks take no weight;
		// e.g. prices 10, 11 and 12 give (10 + 22 + 36) / 6 ≈ 11.33, and a window of only null
		// ticks gives 0.0 / 0 = NaN.
		Tick t;
		double sum = 0d;
		int w = 1, ws = 0;

		for (int j = i - a + 1; j <= i; j++) {
			t = priceData.getTick(j);
			if (t != null) {
				sum += w * t.getPrix(prix);
				ws += w;
				w++;
			}
		}

		return sum / ws;
	}

	// Linearly weighted average of the half range over the last a ticks
	private double averageRange(int i, int a) {
		// Same weighting as averagePrice, applied to (high - low) / 2, e.g. ranges 2, 4 and 6 give
		// (1 + 4 + 9) / 6 ≈ 2.33.
		Tick t;
		double sum = 0d;
		int w = 1, ws = 0;

		for (int j = i - a + 1; j <= i; j++) {
			t = priceData.getTick(j);
			if (t != null) {
				sum += w * ((t.getHigh() - t.getLow()) / 2);
				ws += w;
				w++;
			}
		}

		return sum / ws;
	}

	// Trend in force before i, found by scanning back until a band is crossed or a tick is missing
	private int trendDirection(int i, int a, int ppt, int pt, double r) {
		// When no crossing is found before the scan stops, d stays 1, so the trend starts as up.
		int d = 1, tl = 100;

		for (int j = i - 1; j >= -tl && priceData.getTick(j) != null; j--) {
			// Tick j is tested against bands built from the window ending at j - 1, matching the
			// main loop's comparison with the previous tick's bands.
			double prixMoyen = averagePrice(j - 1, a, ppt);
			double ranges = averageRange(j - 1, a);
			double ub = prixMoyen + r * ranges;
			double lb = prixMoyen - r * ranges;
			double prixCloture = priceByType(j, pt);

			if (prixCloture >= ub) {
				d = 1;
				break;
			} else if (prixCloture <= lb) {
				d = -1;
				break;
			}
		}

		return d;
	}

}
