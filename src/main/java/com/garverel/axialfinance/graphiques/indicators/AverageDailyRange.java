/*
 * For daily charts, plots each day's range ratio from a second market's ticks, averaged over a
 * period, where the ratio is (high − low) / (low + high + close). For any other periodicity it
 * plots zeros. calculate picks the path, and computeFromMarketDate lines the chart ticks up with
 * the market ticks by date. averageRange averages the window, and dailyRangeRatio gives one day's
 * ratio.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.Date;
import java.util.List;

public class AverageDailyRange extends AccumulatorBase {

	public AverageDailyRange() {
		super();
		code = "ADR";
		seriesData = new List[] { ticks };
	}

	@Override
	public Parameter[] getParameters() {
		var value = new Parameter("param1", ParamType.INT);
		value.setKey("Periode");
		value.setMinimum(1);
		value.setNumber(5.0);

		var mkt = new Parameter("param3", ParamType.MARKET);
		mkt.setKey("Marché");
		mkt.setValue("I1");

		return new Parameter[] { value, mkt };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(true);
		return plotSettings;
	}

	@Override
	public void calculate(ChartPanel chartPanel, Parametres indicatorParams) {
		super.calculate(chartPanel, indicatorParams);
		ticks.clear();
		int period = indicatorParams.getInt("Periode");
		label = getTargetName() + " - " + period + " " + Messages.getLocalizedString("word.periods");
		if (chartPanel.getPeriodicite().isDaily()) {
			computeFromMarketDate(period, indicatorParams);
			return;
		}
		// Non-daily charts get a flat series of zeros.
		ticks.addAll(getZeroValues());
	}

	private void computeFromMarketDate(int period, Parametres indicatorParams) {
		loadTicks(indicatorParams.getString("Marché"));
		// With no market ticks there is nothing to align, so every point is zero.
		if (sourceTicks.size() == 0) {
			ticks.addAll(getZeroValues());
			return;
		}

		Date mktStartDate = sourceTicks.get(0).getDate();
		int refTickStart = 0;
		// Chart ticks dated before the first market tick plot 0 and move refTickStart past them,
		// so chart index i maps to market index i − refTickStart. The code then takes the two
		// series to advance one tick each.
		for (int i = 0; i < priceData.size(); i++) {
			var date = priceData.get(i).getDate();
			if (date.before(mktStartDate)) {
				ticks.add(0d);
				refTickStart = i + 1;
				continue;
			}
			try {
				ticks.add(averageRange(i, period, refTickStart));
			} catch (Exception e) {
				ticks.add(Double.valueOf(0d));
			}
		}
	}

	private double averageRange(int refPriceIndex, int period, int refTickStartIndex) {
		double value = 0D;
		// With period 5 and refPriceIndex 10, this sums the ratios at indices 6 to 10 and divides
		// by 5.
		for (int i = refPriceIndex - period + 1; i <= refPriceIndex; i++) {
			value += dailyRangeRatio(i, refTickStartIndex);
		}
		value /= period;
		return value;
	}

	private double dailyRangeRatio(int refPriceIndex, int refTickStartIndex) {
		double value = 0D;
		// The extra −1 reads the market tick before the aligned one, so each chart day uses the
		// previous day's bar.
		Tick prec = sourceTicks.get(refPriceIndex - refTickStartIndex - 1);
		if (prec != null) {
			double sum = prec.getLow() + prec.getHigh() + prec.getClose();
			// A null tick or a non-positive sum gives 0. High 110, low 90, close 100 gives 20 /
			// 300 = 0.0667.
			if (sum > 0) {
				value = 1D * (prec.getHigh() - prec.getLow()) / sum;
			}
		}
		return value;
	}
}
