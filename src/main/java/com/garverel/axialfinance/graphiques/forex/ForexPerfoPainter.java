/*
 * Paints the vertical axis of the FOREX performance chart, where values are percentages. It draws
 * a label for each visible scale line, then a coloured tag with the last close of each selected
 * meta-index. paintChart stops early when there is no chart area or no tick, and otherwise copies
 * the renderer's range into maxPrice and minPrice. It calls paintPriceLabels before
 * paintLastPrices, which matters because paintPriceLabels picks the format that paintPriceTag
 * uses. Every vertical position comes from the renderer's toPixel.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.DateFormats2;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.PriceAxisPanel;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.scale.DataPoint;
import com.garverel.axialfinance.graphiques.scale.ScaleLine;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.ColorUtils;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.text.DecimalFormat;
import java.util.List;

public class ForexPerfoPainter extends PriceAxisPanel {
	/**
	 * Format of the axis labels, chosen again on every label pass from the largest visible value.
	 */
	private DecimalFormat labelFormat;
	/**
	 * Format of the last-price tags, set in paintPriceLabels and read in paintPriceTag.
	 */
	private DecimalFormat percentFormat;

	public ForexPerfoPainter(ChartPanel cp,BaseChartPanel c) {
		super(cp,c);
	}
	@Override
	protected void paintChart(Graphics graphics) {

		if (chart.getChartArea() == null)
		{
			return;
		}
		if (chart.getSettings().getTicks().getTickCount() == 0)
		{
			return;
		}
		
		// The panel background takes the grid colour, while drawing starts in the background
		// colour.
		this.setBackground(settings.getGridColor());
		
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setColor(settings.getBackgroundColor());
		
		// Dessin des prix
		maxPrice=settings.getRenderer().getMaxValue();
		minPrice=settings.getRenderer().getMinValue();
		paintPriceLabels(g2,settings.getAvailableHeight());
		
		paintLastPrices(g2);
		

	}

	@Override
	protected void paintPriceLabels(Graphics2D g2,int scaletop) {
		
		g2.drawLine(0, 0, 0, settings.getGraphHeight());

	
		// Fond
		this.paintPriceBand(g2,scaletop);
		g2.setFont(font);
		g2.setColor(settings.getBackgroundColor());

		// Echelle de gauche
		double maxper = 0.001;
		double deltaper = 0;
		List<ScaleLine> points = settings.getRenderer().getVisibleTicks();
		
		for (ScaleLine point : points)
		{
			// Each visible tick is cast to DataPoint, and the largest absolute value decides the
			// precision of both formats.
			maxper= Math.max(Math.abs(((DataPoint) point).getValue()), maxper);
		}

		labelFormat = DateFormats2.getPercentTwoDecimals();
		percentFormat = new DecimalFormat("#,###,###,##0.000 %");
		
		// Example: a maximum of 0.15 gives getPercent labels and two-decimal tags; 0.05 gives two
		// decimals for both; 0.005 gives two-decimal labels and three-decimal tags.
		if (maxper >=0.1 ) {
			labelFormat = DateFormats2.getPercent();

		} 
		if (maxper >=0.01 ) {
			percentFormat = DateFormats2.getPercentTwoDecimals();

		} 
		// The step between scale lines is taken from the first two lines; with fewer lines it
		// stays 0.
		if (points.size()>=2)
		{
			deltaper = Math.abs(((DataPoint) points.get(0)).getValue()-((DataPoint) points.get(1)).getValue());
		}
		
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		for (int i = 0; i < points.size(); i++)
		{
			ScaleLine dp = points.get(i);
			
			double value=((DataPoint) dp).getValue();
			// Meme format sur la meme page
			int y = (int)Math.round(settings.getRenderer().toPixel(value));
			final String s = labelFormat.format(value );
			final TextLayout tl = new TextLayout(s, g2.getFont(), g2.getFontRenderContext());
			// Text starts at x = 9, and the baseline is moved down by half the text height so the
			// label is centred on y.
			tl.draw(g2, 3+6, (float)(y + tl.getBounds().getHeight() / 2));
			// Tick marks are skipped when the scale type is 1. For the first line, marks are also
			// drawn from one step before its value, so the segment that leads to it is covered.
			if (settings.getRenderer().getScaleType()!=1)
			{
				if (i==0)
				{
					paintTickMarks(g2, value-deltaper, deltaper);
				}
				if (points.size()>=2)
				{
					paintTickMarks(g2, value, deltaper);
				}
			}
		}

	}

	private void paintLastPrices(Graphics2D g)
	{
		
		// Only main-pane indicators whose "MetaIndex" parameter names a selected registry entry
		// get a tag. y stays 0 and is only an offset added to the pixel position.
		List<IndicatorWrapper> wrappers = settings.getPanes().getMainIndicators();
		
		int y = 0;
		int scaletop = settings.getAvailableHeight();
		for (IndicatorWrapper wrapper : wrappers)
		{
			long id = wrapper.getParamValues().getLong("MetaIndex");
			MetaIndex metaIndex = MetaIndexRegistry.getInstance().findById(id);
			if (metaIndex != null && metaIndex.isSelected())
			{
				// Avant le premier calcul de l'indicateur, il n'a aucune serie.
				List series = wrapper.getSeriesLists().length > 0 ? wrapper.getSeriesLists()[0] : null;
				if (series != null && !series.isEmpty())
				{
					Object lastPrice = wrapper.getSeriesLists()[0].get(wrapper.getSeriesLists()[0].size() - 1);
					if (lastPrice != null && lastPrice instanceof Tick)
					{
						// The close of the last Tick in the first series is drawn in the mono
						// colour of the indicator's first style.
						paintPriceTag(g, ((Tick) lastPrice).getClose(), y, scaletop, wrapper.getChart().getStyles()[0].getColorMono());
					}
				}
			}
		}
	}

	private void paintPriceTag(Graphics2D g,double yValue,int y,int height,Color color)
	{
		// The value's pixel is added to the offset. A tag whose centre falls on or beyond the pane
		// gap or the bottom limit is not drawn.
		y = y + Math.round(Math.round(settings.getRenderer().toPixel(yValue)));
		
		// Le prix est trop haut ou bas pour voir ou il est
		if (y<=settings.getPaneGap()-1 || y>=settings.getBottomLimit()-1)
		{
			return;
		}
		
		g.setFont(font);
		final String s = percentFormat.format(yValue);
		final TextLayout tl = new TextLayout(s, g.getFont(), g.getFontRenderContext());
		double sh=tl.getBounds().getHeight();
		int x1 = 0;
		int separator = 2;
		int w = getWidth()-1;
		// The box is the text height plus 2 px on each side, and yr centres it on y. Example: text
		// 10 px high at y = 100 gives h = 14 and yr = 100 - 5 - 2 + 1 = 94.
		final int h = (int) sh + (separator << 1);
		final int yr = (int) (y - sh / 2 - separator) + 1;
		g.setColor(color);
		final Rectangle r = new Rectangle(x1, yr, w, h);
		g.fill(r);
		g.setColor(Color.BLACK);
		g.draw(r);
		// The text colour contrasts with the fill, and the text is right-aligned 2 px inside the
		// box.
		g.setColor(ColorUtils.isLight(color)?Color.BLACK:Color.WHITE);
		tl.draw(g, (float)(w-2-tl.getBounds().getWidth()),y + (int) sh / 2 + 1);
	}

	@Override
	protected boolean isSpecialSegment() {
		return false;
	}

}
