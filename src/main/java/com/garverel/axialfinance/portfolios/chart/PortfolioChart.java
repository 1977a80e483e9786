/*
 * Renders the portfolio performance chart into a new ARGB image. It paints a white background, the
 * title and optional index caption, grid lines from ValueRange's divisions, and month separators
 * and date labels positioned by XScale, then lets LinePlotter draw the lines. render stores size
 * before calling the helpers, which read it. The transform's scale enlarges the backing image
 * while drawing continues in unscaled chart coordinates.
 */
package com.garverel.axialfinance.portfolios.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.portfolios.PortfolioPerformancePanel;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PortfolioChart {

	private List<? extends Number> values;
	private List<Date> dates;
	private BufferedImage image;
	private LinePlotter seriesPainter;
	private Dimension size;
	private ValueRange scale;
	private XScale xScale;
	public static Color lineColor = Color.BLUE;
	public static Color indexColor = Color.RED;
	
	public PortfolioChart(List<? extends Number> values, List<Date> dates, ValueRange scale, XScale xScale, Double base, List<Double> indices){
		this.values = values;
		this.dates = dates;
		this.scale = scale;
		this.xScale = xScale;
		this.seriesPainter = new LinePlotter(scale, xScale, base, indices);
	}
	
	public BufferedImage render(Dimension size, int first, AffineTransform transform){
		this.size = size;
		// Each call allocates a new image; the previous one is flushed first.
		if(image != null) image.flush();
		int width =  (int) Math.round(size.getWidth() * transform.getScaleX());
		int height =  (int) Math.round(size.getHeight() * transform.getScaleY());
		try{
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		catch(Exception e){
			image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		}
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		// Scaling is applied after the background fill, so everything drawn later uses logical
		// coordinates.
		g.scale(transform.getScaleX(), transform.getScaleY());
		drawGridAndTitle(g);
		drawDateLabels(g, first);
		seriesPainter.drawSeries(g, size, values, first);
		return image;
	}
	
	private void drawGridAndTitle(Graphics2D g) {
		// Draw grid.
		int width = (int) size.getWidth();
		int height = (int) size.getHeight();
		g.setColor(lineColor);
		g.setFont(FontFactory.getChartFont());
		TextLayout layout = new TextLayout(Messages.getLocalizedString("lib.pcprofitcap"), g.getFont(), g
				.getFontRenderContext());
		// The title is right-aligned 10 pixels from the edge, with its baseline at y 12.
		layout.draw(g, width - (int) layout.getBounds().getWidth() - 10, 12.0f);
		if(ContexteBourse.getEcranPortfolio().getPerformancePanel().isBoxSelected()){
			g.setColor(indexColor);
			g.setFont(FontFactory.getChartFont());
			String s = Messages.getLocalizedString("lib.refindex") + " : "+ ContexteBourse.getEcranPortfolio().getPerformancePanel().getSelectedIndex().getNom();
			TextLayout indexLayout = new TextLayout(s, g.getFont(), g.getFontRenderContext());
			int w = (int) indexLayout.getBounds().getWidth();
			indexLayout.draw(g, 10.0f, 12.0f);
		}
		g.setColor(new Color(0xCCCCCC));
		
//      Draw factored decimal grid lines
		int divisions = scale.getDivisions();
		// Splits the plot height above the bottom margin into equal bands. Example: height 330,
		// margin 30, 6 divisions gives dv 50, grey lines at 50..250 and the black axis at 300.
		double dv = (height - PortfolioPerformancePanel.chartMargin) / (double) (divisions);
		for (int i = 1; i < divisions; i++) {
			g.drawLine(0, (int) Math.round(i * dv), width, (int) Math.round(i * dv));
		}
		
		g.setColor(Color.BLACK);
		g.drawLine(0, (int) Math.round(divisions * dv), width, (int) Math.round(divisions * dv));
		
//      Draw origin line for Y axis.
		int y = (int) Math.round((height - PortfolioPerformancePanel.chartMargin) * (scale.getMax() / (scale.getMax() - scale.getMin())));
		if ((y > 0) && (y < (height - PortfolioPerformancePanel.chartMargin))) {
			g.drawLine(0, y, width, y);
		}
	}
	
	private void drawDateLabels(Graphics2D g, int first){
		Calendar calendar = Calendar.getInstance();
		int y = (int) size.getHeight() - PortfolioPerformancePanel.chartMargin;
		// Once a month label cannot fit even as month over year, l drops to 0 and stays there, so
		// weekly Monday marks are suppressed for the rest of the loop.
		int l = 1;
		for (int i = first; i < dates.size(); i++) {
			calendar.setTime(dates.get(i));
			
//			Full labels
			if ((calendar.get(Calendar.DATE) == 1) || ((calendar.get(Calendar.DATE) == 2) && (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY))
					|| ((calendar.get(Calendar.DATE) == 3) && (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY))){
				
				// Draw separator.
				if (calendar.get(Calendar.MONTH) == 0) {
					g.setColor(Color.BLACK);
				}
				else {
					g.setColor(new Color(0xCCCCCC));
				}
				
				int lx = xScale.toPixelX(i - first);

				// Each separator runs from just under the title down to 2 pixels below the axis.
				g.drawLine(lx, 15, lx, y + 2);
				g.setColor(Color.BLACK);
				g.setFont(FontFactory.getChartFont());

//				Draw date or date parts
				int maxWidth = xScale.getLabelWidth();
				String d = PriceFormats.getDashDate().format(calendar.getTime());
				String mo = PriceFormats.getMonth().format(calendar.getTime());
				String yr = PriceFormats.getYear().format(calendar.getTime());
				try {
					double w = new TextLayout(d, g.getFont(), g.getFontRenderContext()).getBounds().getWidth();
					double wm = new TextLayout(mo, g.getFont(), g.getFontRenderContext()).getBounds().getWidth();
					double wy = new TextLayout(yr, g.getFont(), g.getFontRenderContext()).getBounds().getWidth();

					// Label width is 22 bar spacings. The full date is shown if it fits with 10
					// pixels to spare. Otherwise month over year is shown if the year fits with 5
					// to spare. Otherwise only January and July get month over year.
					if (w < (maxWidth - 10)) {
						g.drawString(d, (int) (lx - w / 2.0), y + 15);
					}
					else if (wy < (maxWidth - 5)) {
						g.drawString(mo, (int) (lx - wm / 2.0), y + 12);
						g.drawString(yr, (int) (lx - new TextLayout(yr, g.getFont(), g.getFontRenderContext()).getBounds().getWidth() / 2.0), y + 22);
					}
					else {
						l = 0;
						if ((calendar.get(Calendar.MONTH) == 0) || (calendar.get(Calendar.MONTH) == 6)) {
							g.drawString(mo, (int) (lx - wm / 2.0), y + 12);
							g.drawString(yr, (int) (lx - new TextLayout(yr, g.getFont(), g.getFontRenderContext()).getBounds().getWidth() / 2.0), y + 22);
						}
					}
				}
				catch (Exception e) {					
				}
			}
			if(l != 0){				
				if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
					// Draw small date marks
					g.setColor(Color.BLACK);
					int lx = xScale.toPixelX(i - first);
					g.drawLine(lx, y - 2, lx, y + 2);
				}
			}
		}		
	}	
}
