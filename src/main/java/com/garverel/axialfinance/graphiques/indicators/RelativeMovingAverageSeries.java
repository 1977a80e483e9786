/*
 * Plots the chart stock's close as a percentage of a comparison stock's close, along with a simple
 * moving average of that percentage. It builds on StockComparisonSeries: calculateFrom resolves
 * the comparison stock and loads its ticks aligned to the chart's bars. It then fills two parallel
 * lists, the ratios in ticks and the averages in movingAverageValues. calculate clears both and
 * recomputes from bar zero, while calculateFrom alone can redo only the bars from a given index.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class RelativeMovingAverageSeries extends StockComparisonSeries {
	/**
	 * Average per bar, indexed like ticks; it is the second entry of seriesData.
	 */
	private List<Double> movingAverageValues = new ArrayList<>();

	public RelativeMovingAverageSeries() {
		code = "YRS";
		seriesData = new List[] { ticks, movingAverageValues };
	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters() {
		// Defaults are a 52-bar period with a minimum of 1, and a preset comparison stock under
		// the Code key.
		Parameter period = new Parameter("param1", ParamType.INT);
		period.setKey("Periode");
		period.setMinimum(1.0);
		period.setNumber(52.0);
		Parameter stock = new Parameter("param3", ParamType.STOCK);
		stock.setKey("Code");
		stock.setValue("15328");
		return new Parameter[] { period, stock };
	}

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
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_UNI,
				getDefaultColor(), getLineWidth(), LineStyle.DASH0),
				new LineStyle("MMA", ChartType.LINE_UNI, GraphColorPalette.getAccentColor(),
						getLineWidth(), LineStyle.DASH0) };
	}

	@Override
	public ChartType[] getLineTypes(int series) {
		return new ChartType[] { ChartType.LINE_UNI, ChartType.MOUNTAIN_UNI };
	}

	@Override
	public void paintAt(ChartPanel chart, Graphics2D g, Parametres parameters, int y, GraphIndicatorFormat format) {
		super.paintAt(chart, g, parameters, y, format);
	}

	@Override
	public void calculate(ChartPanel chart, Parametres parameters) {
		ticks.clear();
		movingAverageValues.clear();
		calculateFrom(chart, parameters, 0);
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres parameters, int start) {
		this.chart = chart;
		priceData = chart.getTicks();
		if (priceData.getCount() == 0) {
			return;
		}
		frameId = chart.getStock().getId();
		stockCode = parameters.getLong("Code");
		timeFrame = chart.getDuration();
		periodicity = chart.getPeriodicite();
		int period = parameters.getInt("Periode");
		// The comparison stock is fetched again only when the Code parameter names a different
		// stock, but its ticks are reloaded on every call.
		if (stock == null || stockCode != stock.getId()) {
			stock = StockRepository.getInstance().getStockById(stockCode);
		}
		stockTicks = loadStockTicks(stock);
		label = getLabel() + "  " + getStockTitle() + "  MMA " + period + " "
				+ Messages.getLocalizedString("word.periods");
		resetTicks();
		// Both lists are sized before the loops, because the loops only replace existing entries
		// with set.
		resize(movingAverageValues);
		computeMovingAverage(period, start);
		computeRatios(start);
	}

	private void computeRatios(int start) {
		for (int i = start; i < priceData.getCount(); i++) {
			try {
				Tick stockTick = stockTicks.get(i);
				// Example: a chart close of 50 against a comparison close of 40 gives 100 * 1.25 =
				// 125.
				double ratio = 100 * (priceData.getTick(i).getClose() / stockTick.getClose());
				ticks.set(i, ratio);
			} catch (Exception e) {
				if (i >= 0 && i < ticks.size()) {
					ticks.set(i, null);
				}
			}
		}
	}

	private void computeMovingAverage(int period, int start) {
		for (int i = start; i < priceData.getCount(); i++) {
			try {
				double ratioSum = 0;
				// The window covers the period bars ending at i. For i below period - 1, k starts
				// negative, the get throws and the bar is left null, so the average begins at bar
				// period - 1.
				for (int k = i - period + 1; k <= i; k++) {
					Tick stockTick = stockTicks.get(k);
					ratioSum += priceData.getTick(k).getClose() / stockTick.getClose();
				}
				// Example: period 3 with ratios 0.5, 0.6 and 0.7 gives 100 * 1.8 / 3 = 60.
				movingAverageValues.set(i, 100 * ratioSum / period);
			} catch (Exception e) {
				if (i >= 0 && i < ticks.size()) {
					movingAverageValues.set(i, null);
				}
			}
		}
	}
}
