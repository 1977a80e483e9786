/*
 * Plots a user-scripted indicator by evaluating the wrapped ScriptIndicateur once per chart bar
 * and storing each result in ticks. calculateFrom builds a fresh evaluation context for the chart.
 * It moves that context bar by bar (date, distance from the last bar, position relative to the
 * first visible bar), refreshes the tick store the script reads, and then evaluates. Results that
 * fail, are NaN or are infinite become null gaps. Stocks named in the parameters get their own
 * tick stores, which are handed to the context.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickDataLoader;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.VariableStore;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScriptIndicatorSeries extends BaseIndicator
{
	/**
	 * The same lookup object is passed into every evaluation context this series builds.
	 */
	private TickLookup evaluationVariables = new TickLookup();
	private Parameter[] params;
	private ScriptIndicateur indicator;
	private TickDataLoader tickUpdater = new TickDataLoader();
	private String indicatorLabel;

	public ScriptIndicatorSeries(
			String code,
			String label,
			Parameter[] parameters,
			String formula,
			String comment,
			String details,
			int decimals,
			GraphIndicatorFormat format)
	{
		this.code = code;
		indicatorLabel = label;
		params = parameters;
		plotSettings = format;
		indicator = new ScriptIndicateur(code, label, parameters, formula, comment, details, decimals, format);
		seriesData = new List[]
		{ ticks };
		lineStyles = format.getLineStyles();
	}

	/**
	 * The copy shares the source's parameter array, format object and script indicator instead of
	 * duplicating them, so changing those objects through one series affects the other.
	 */
	public ScriptIndicatorSeries(ScriptIndicatorSeries source)
	{
		code = source.code;
		indicatorLabel = source.getLabel();
		params = source.params;
		plotSettings = source.plotSettings;
		indicator = source.indicator;
		seriesData = new List[]
		{ ticks };
		lineStyles = plotSettings.getLineStyles();
	}

	public ScriptIndicatorSeries(ScriptIndicateur config)
	{
		code = config.getCode();
		indicatorLabel = config.getLibelle();
		params = config.getArrayParams();
		plotSettings = config.getFormatGrapheIndic();
		indicator = config;
		seriesData = new List[]
		{ ticks };
		// Line styles are taken from the indicator's graph format.
		lineStyles = plotSettings.getLineStyles();
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	@Override
	public int getPrecision()
	{
		// Precision is the wrapped indicator's type value.
		return indicator.getType();
	}

	@Override
	public boolean isOscillator()
	{
		return true;
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public String getLabel()
	{
		return indicatorLabel;
	}

	@Override
	public Parameter[] getParameters()
	{
		// A shallow copy: callers may change the array without touching params, but the Parameter
		// objects themselves are shared.
		Parameter[] copy = new Parameter[params.length];
		System.arraycopy(params, 0, copy, 0, params.length);
		return copy;
	}

	@Override
	public LineStyle[] getLineStyles()
	{
		return lineStyles;
	}

	@Override
	public void calculateFrom(ChartPanel chart, Parametres params, int start)
	{
		this.chart = chart;
		priceData = chart.getTicks();
		// With no bars for the chart's periodicity, nothing is computed and the previous ticks
		// stay as they were.
		if (chart.getTicks().getBars(chart.getPeriodicite()).isEmpty())
		{
			return;
		}
		List src = priceData.getTickList(chart.getPeriodicite());
		resetTicks();
		TickStore evalTicks = new TickStore();
		ContexteEvaluation ctx = ContexteEvaluation.init(
				1,
				chart.getStock(),
				evaluationVariables,
				evalTicks,
				chart.getPeriodicite(),
				chart.getStartDate());
		ctx.setIndiceDebutGraph(priceData.getStartIndex(chart.getPeriodicite()));
		ctx.setStrategyContext(chart.getStrategy());
		// Script variables for this chart are wiped only on a full recompute; a partial recompute
		// keeps the values already stored.
		if (start == 0)
		{
			ctx.clearVariables(chart.getId());
		}
		ctx.setRepository((VariableStore) ContexteBourse.get("VariablesRepository"));
		ctx.setIdFrame(chart.getId());
		Set<Stock> stocks = IndicatorParams.stocksFromParams(params, getParameters());
		if (!stocks.isEmpty())
		{
			ctx.setMapParamStockTickContainers(buildStockContainers(stocks, chart.getPeriodicite().isIntraday()));
		}
		for (int i = start; i < priceData.getCount(); i++)
		{
			if (priceData.getTick(i) != null)
			{
				Date date = priceData.getTick(i).getDate();
				ctx.setDate(date);
				// Rank counts bars from the end: with 100 bars, bar 97 gets 2 and the last bar
				// gets 0.
				ctx.setRang(priceData.getCount() - 1 - i);
				// Negative for bars left of the visible area.
				ctx.setIndiceRelatif(i - chart.getScale().getFirstVisibleIndex());
				// The evaluation tick store is refilled from the chart's bar list for each bar,
				// keyed by the start of that bar's period.
				tickUpdater.replaceTicks(
						evalTicks,
						src,
						chart.getPeriodicite(),
						DateHelper.periodStart(chart.getStock(), date, chart.getPeriodicite()));
				try
				{
					double v = evaluateAt(params);
					// NaN and infinite results are stored as null, so they become gaps rather than
					// plotted values.
					if (!Double.isNaN(v) && !Double.isInfinite(v))
					{
						ticks.set(i, v);
					}
					else
					{
						ticks.set(i, null);
					}
				}
				catch (Exception e)
				{
					if (i >= 0 && i < ticks.size())
					{
						ticks.set(i, null);
					}
				}
			}
			else
			{
				if (i >= 0 && i < ticks.size())
				{
					ticks.set(i, null);
				}
			}
		}
		label = IndicatorLabels.describeIndicator(this, params);
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle()
	{
		// Forces five decimals on the shared format object each time the style is read.
		plotSettings.setDecimals(5);
		return plotSettings;
	}

	@Override
	public double getValueOf(List values, int index)
	{
		// Indexes past the end read as 0, while a null entry inside the list throws
		// ArithmeticException.
		if (index < values.size())
		{
			Object v = values.get(index);
			if (v != null)
			{
				return ((Number) v).doubleValue();
			}
			else
			{
				throw new ArithmeticException("Pas de value");
			}
		}
		return 0;
	}

	private double evaluateAt(Parametres params) throws ArithmeticException
	{
		return indicator.evaluate(0, params);
	}

	private Map<Long, TickStore> buildStockContainers(Set<Stock> stocks, boolean intraday)
	{
		StockTickCache stockRepo = (StockTickCache) ContexteBourse.get("ParamStockRepository");
		Map<Long, TickStore> stockContainers = new HashMap<Long, TickStore>();
		for (Stock stock : stocks)
		{
			TickStore container = new TickStore();
			// Daily ticks are always loaded, and one-minute ticks are added only for intraday
			// charts. Stocks that share an id end up with the last store put under that id.
			container.storeTicks(stockRepo.getDailyTicks(stock, Periodicite.DAILY), Periodicite.DAILY);
			if (intraday)
			{
				container.storeTicks(stockRepo.getDailyTicks(stock, Periodicite.UNE_MINUTE), Periodicite.UNE_MINUTE);
			}
			stockContainers.put(stock.getId(), container);
		}
		return stockContainers;
	}
}
