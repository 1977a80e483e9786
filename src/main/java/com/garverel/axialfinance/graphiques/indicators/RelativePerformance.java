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
import java.util.List;

/**
 * Renders a plot basically like the Comparative Performance, except that the comparative result
 * is substracted from the result of the first ticks series.
 */
public class RelativePerformance extends StockComparisonSeries {

	public RelativePerformance() {
		super();
		code = "PRL";

		// A single series for this indicator:
		seriesData = new List[] {this.ticks};
		this.color = GraphColorPalette.getDefaultContrastColor();
	}


	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters(){
		final Parameter param0 = new Parameter("param3", ParamType.STOCK);
		param0.setKey("Code");
		param0.setValue("15328");
		return new Parameter[] { param0 };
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
	public LineStyle[] getLineStyles() {
		final String generalStyle = Messages.getLocalizedString("word.style");
		LineStyle[] styles = {
				new LineStyle(
						generalStyle, 
						ChartType.MOUNTAIN_BI, 
						getDefaultColor(),
						getLineWidth(),
						LineStyle.DASH0) };
		return styles;
	}

	/**
	 * All the choices are of line types
	 */
	@Override
	public ChartType[] getLineTypes(int index) {
		ChartType[] chartTypes = { ChartType.LINE_UNI,
				ChartType.MOUNTAIN_UNI,
				ChartType.MOUNTAIN_BI };
		return chartTypes;
	}

	@Override
	public void paintAt(ChartPanel chartPanel, final Graphics2D graph, final Parametres params, final int i, final GraphIndicatorFormat style) {
		// The series is rebuilt from empty on every paint because it depends on the current
		// initial index of the scale.
		this.ticks.clear();
 
		// Recompute the series before painting:
		computeRelativePerformance();
		super.paintAt(chartPanel, graph, params, i, style);
	}
 

	@Override
	public void calculate(ChartPanel chartPanel, Parametres params) {
		this.chart = chartPanel;
		this.priceData = chartPanel.getTicks();
		// With no ticks there is nothing to compare, so the stock and its ticks are not loaded.
		if (this.priceData.getTickCount() == 0) {
			return;
		}
		this.frameId = chartPanel.getId(); 
		this.stockCode = params.getLong("Code");
		this.timeFrame = chartPanel.getDuration();
		this.periodicity = chartPanel.getPeriodicite();
		// The stock is fetched again only when there is none yet or the chosen code has changed.
		if (this.stock == null || this.stockCode != this.stock.getId()) {
			this.stock = StockRepository.getInstance().getStockById(this.stockCode);
		}
		this.stockTicks = loadStockTicks(this.stock);
		this.label =  getLabel() + " (" + getStockTitle()  +  ")" ;
	}

	private void computeRelativePerformance() {
		// 1. Find the initial ratio between the compared stock and the chart:
		double initialCoefficientRatio = 0; // current start value
		int ticksIndex = 0;
		int initialIndex = this.chart.getScale().getInitialIndex();

		// In intraday mode the start ratio is fixed from the start index, and ticksIndex set to 1
		// stops the main loop from resetting it at the initial index.
		if (this.chart.getPeriodicite().isIntraday()) {
			// Intraday
			int startIndex = findStartIndex();
			ticksIndex = 1;
			
			if (this.stockTicks.size() > startIndex) {
				if (this.stockTicks.get(startIndex) == null) {
					// The first non-null compared tick after the start index supplies the ratio,
					// paired with the chart tick at that same index.
					for (int i=startIndex+1; i<this.stockTicks.size(); i++) {
						// If we have a null value, find the first index that has a
						// value: 
						if (this.stockTicks.get(i)!= null) {
							initialCoefficientRatio = this.stockTicks.get(i).getClose() 
									/ this.priceData.getTick(i).getClose();
							break;
						}
					}
				} else {
					initialCoefficientRatio = this.stockTicks.get(startIndex).getClose() 
							/ this.priceData.getTick(startIndex).getClose();
				}
			}
		}

		for (int i = 0; i < this.priceData.getTickCount(); i++) {
			Tick tick = this.priceData.getTick(i);
			Tick stockTick = null;
			if (i < this.stockTicks.size()) {
				stockTick = this.stockTicks.get(i);
			}
			
			// 1. Adjustment of the current start value
			if ((i >= initialIndex) && ticksIndex==0 && stockTick!= null) {
				// As soon as i == initialIndex, adjust
				// the coefficient to produce the relative performance:
				initialCoefficientRatio = stockTick.getClose() 
						/ tick.getClose();
				ticksIndex = 1;
			}

			// 2. Compute the closing price ratio:
			double closdRatio = 0.0;
			if ((i >= initialIndex) && (stockTick!= null)) {
				closdRatio = stockTick.getClose()  / tick.getClose();
			}
			if (closdRatio != 0.0) {
				// The value is (start ratio minus current ratio) divided by current ratio; a start
				// ratio of 0.5 and a current ratio of 0.4 give 0.25.
				this.ticks.add(0.+(initialCoefficientRatio - closdRatio)/closdRatio);
			} else {
				// Ticks before the initial index or without compared data stay empty so the list
				// keeps one entry per chart tick.
				this.ticks.add(null);
			}
		}
	}

}
