/*
 * Overlays a second stock on the chart, rescaled so that its line starts at the chart's own price.
 * calculate only resolves the comparison stock from the Code parameter and loads its ticks aligned
 * to the chart's bars. The plotted values are rebuilt in paint, because the scaling ratio depends
 * on the visible range. Subclasses reuse the stored fields together with loadStockTicks,
 * findStartIndex and getStockTitle.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.renderers.CloudPainter;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockComparisonSeries extends BaseIndicator
{
	protected long frameId;
	protected long stockCode;
	protected Duration timeFrame;
	protected Periodicite periodicity;
	protected Stock stock;
	/**
	 * Comparison ticks aligned bar for bar with priceData; paint treats a null entry as a bar with
	 * no comparison data.
	 */
	protected List<Tick> stockTicks = new ArrayList<Tick>();

	public StockComparisonSeries()
	{
		code = "FR";
		seriesData = new List[]
		{ ticks };
		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision()
	{
		return 6;
	}

	@Override
	public Parameter[] getParameters()
	{
		Parameter stockParam = new Parameter("param3", ParamType.STOCK);
		stockParam.setKey("Code");
		stockParam.setValue("15328");
		return new Parameter[]
		{ stockParam };
	}

	@Override
	public LineStyle[] getLineStyles()
	{
		return new LineStyle[]
		{ new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0) };
	}

	@Override
	public ChartType[] getLineTypes(int draw)
	{
		return new ChartType[]
		{ ChartType.LINE_UNI };
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public boolean isAvailableFor(Periodicite periodicity)
	{
		return periodicity != Periodicite.UN_TICK;
	}

	@Override
	public void calculate(ChartPanel chart, Parametres params)
	{
		this.chart = chart;
		priceData = chart.getTicks();
		if (priceData.getCount() == 0)
		{
			return;
		}
		frameId = chart.getStock().getId();
		stockCode = params.getLong("Code");
		timeFrame = chart.getDuration();
		periodicity = chart.getPeriodicite();
		// The stock is looked up again only when the Code parameter changes, but the ticks are
		// reloaded each time.
		if (stock == null || stockCode != stock.getId())
		{
			stock = StockRepository.getInstance().getStockById(stockCode);
		}
		stockTicks = loadStockTicks(stock);
	}

	@Override
	public void paint(ChartPanel chart, Graphics2D g, Parametres parameters, GraphIndicatorFormat format)
	{
		this.chart = chart;
		priceData = chart.getTicks();
		priceScale = chart.getRenderer();
		plotSettings = format;
		lineStyles = plotSettings.getLineStyles();
		int left = chart.getScale().getFirstVisibleIndex();
		// right and leftX bound the visible span; when there are no bars or the span is empty,
		// nothing is drawn.
		int right = Math.min(chart.getScale().getLastVisibleIndex() + 1, chart.getTicks().getCount() - 1);
		int leftX = Math.max(0, left - 1);
		int shift = 0;
		if (priceData.getCount() == 0 || right < leftX)
		{
			return;
		}
		double ratio = 0;
		LineStyle savedStyle = new LineStyle(g);
		Polygon line = new Polygon();
		line.xpoints = new int[right - leftX + 1];
		line.ypoints = new int[right - leftX + 1];
		boolean empty = true;
		int scaleOrigin = chart.getScale().getFirstVisibleIndex();
		if (chart.getPeriodicite().isIntraday())
		{
			// Intraday: the ratio is taken from the first bar of the last visible session
			empty = false;
			// Because empty is already false, the loop below keeps this ratio instead of taking
			// one at the first visible bar; if no comparison tick is found, the ratio stays 0.
			int start = findStartIndex();
			if (stockTicks.size() > start)
			{
				// When the session's first comparison tick is missing, the first later bar that
				// has one sets the ratio.
				if (stockTicks.get(start) == null)
				{
					for (int i = start + 1; i < stockTicks.size(); i++)
					{
						if (stockTicks.get(i) != null)
						{
							ratio = priceData.getTick(i).getClose() / stockTicks.get(i).getClose();
							break;
						}
					}
				}
				else
				{
					ratio = priceData.getTick(start).getClose() / stockTicks.get(start).getClose();
				}
			}
		}
		// ticks is rebuilt on every paint with one entry per bar: null until the ratio is fixed,
		// and null wherever the comparison tick is missing.
		ticks.clear();
		for (int i = 0; i < priceData.getCount(); i++)
		{
			Tick p = priceData.getTick(i);
			Tick stockTick = null;
			if (i < stockTicks.size())
			{
				stockTick = stockTicks.get(i);
			}
			// Outside intraday, the ratio is fixed at the first visible bar that has comparison
			// data. Example: a chart close of 50 against a comparison close of 200 gives 0.25, so
			// a later comparison close of 220 is plotted at 55.
			if (i >= scaleOrigin && empty && stockTick != null)
			{
				ratio = p.getClose() / stockTick.getClose();
				empty = false;
			}
			if (!empty && stockTick != null)
			{
				// Points are added only for bars that have a value, so the polyline bridges gaps
				// instead of breaking.
				line.addPoint(chart.getScale().getX(i), shift + toPixel(ratio * stockTick.getClose()));
				ticks.add(ratio * stockTick.getClose());
			}
			else
			{
				ticks.add(null);
			}
		}
		if (plotSettings.getMarker().isEnabled() && plotSettings.getMarker().isVisible())
		{
			CloudPainter cloud = new CloudPainter();
			cloud.setScale(plotSettings);
			cloud.setChart(chart);
			cloud.draw(g, 0, 0, chart.getGraphWidth(), chart.getAvailableHeight());
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		plotSettings.getLineStyle().apply(g);
		g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		savedStyle.apply(g);
	}

	/**
	 * Returns an empty list when there is no stock. Otherwise it reads the comparison stock's
	 * ticks for the chart periodicity from the shared tick cache and aligns them to priceData, so
	 * chart and priceData must already be set.
	 */
	protected List<Tick> loadStockTicks(Stock stock)
	{
		ArrayList<Tick> comparisonTicks = new ArrayList<Tick>();
		if (stock == null)
		{
			return comparisonTicks;
		}
		if (chart.getPeriodicite().isIntraday())
		{
		}
		StockTickCache stockRepo = (StockTickCache) ContexteBourse.get("ParamStockRepository");
		List<Tick> comparisonSeries = stockRepo.getDailyTicks(stock, chart.getPeriodicite());
		return TickResampler.alignToGrid(priceData, comparisonSeries, chart.getPeriodicite());
	}

	/**
	 * Finds the first bar of the day that holds the last visible bar. It walks back until a bar's
	 * start of day, in the stock's schedule time zone, falls before that day, and returns the next
	 * index. It returns 0 when the last visible tick is null or every earlier bar is on the same
	 * day.
	 */
	protected int findStartIndex()
	{
		int right = chart.getScale().getLastVisibleIndex();
		Tick rightTick = priceData.getTick(right);
		if (rightTick != null)
		{
			Date rightDate = DateHelper.startOfDayIn(rightTick.getDate(), chart.getStock().getCurrentSchedule().getTimeZone());
			for (int i = right - 1; i >= 0; i--)
			{
				if (DateHelper.startOfDayIn(priceData.getTick(i).getDate(), chart.getStock().getCurrentSchedule().getTimeZone()).before(rightDate))
				{
					return i + 1;
				}
			}
		}
		return 0;
	}

	protected String getStockTitle()
	{
		// Gives the country code and name, or "?" before any stock has been resolved.
		return stock != null ? StockClassifier.getCountryCode(stock) + "-" + stock.getName() : "?";
	}
}
