/*
 * Computes a running volume flow. Each bar adds its volume weighted by its close-minus-open move
 * divided by its high-low range, and the cumulative total is plotted as a mountain series.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class VolumeFlowSeries extends BaseIndicator
{

	public VolumeFlowSeries()
	{
		code = "ADI";
		seriesData = new List[]
		{ ticks };
	}

	@Override
	public int getPrecision()
	{
		return 2;
	}

	@Override
	public Parameter[] getParameters()
	{
		return new Parameter[0];
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle()
	{
		super.getDrawingStyle();
		plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		plotSettings.setTitle("double");
		plotSettings.setDecimals(5);
		plotSettings.setVisible(false);
		return plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles()
	{
		return new LineStyle[]
		{ new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0) };
	}

	@Override
	public void calculate(ChartPanel chart, Parametres parameters)
	{
		// Only the bar data is read here; the chart itself is not stored.
		priceData = chart.getTicks();
		computeVolumeFlow();
		label = getLabel();
	}

	private void computeVolumeFlow()
	{
		// The list is rebuilt from scratch with one entry per bar, in bar order.
		ticks.clear();
		double flow = 0;
		for (int i = 0; i < priceData.getCount(); i++)
		{
			try
			{
				Tick p = priceData.getTick(i);
				double range = p.getHigh() - p.getLow();
				// A bar with no range adds nothing but still records the running total.
				if (range != 0)
				{
					// Example: high 12, low 10, open 10.5, close 11.5 and volume 1000 add 1000 * 1
					// / 2 = 500.
					flow += p.getVolume() * (p.getClose() - p.getOpen()) / range;
				}
				ticks.add(flow);
			}
			catch (Exception e)
			{
				// A failing bar gets null, and the total so far carries on to the next bar.
				ticks.add(null);
			}
		}
	}
}
