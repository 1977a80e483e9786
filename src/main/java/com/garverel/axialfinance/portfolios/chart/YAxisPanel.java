/*
 * Swing panel that paints percent labels from ValueRange beside the chart, one label per division,
 * with five small ticks per band on its left edge. It reads the range on every paint, so refresh
 * only needs to repaint after the range changes.
 */
package com.garverel.axialfinance.portfolios.chart;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.portfolios.PortfolioPerformancePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;

import javax.swing.JPanel;

public class YAxisPanel extends JPanel {
	// Displays the vertical axis labels for the portfolio chart.
	private ValueRange range;
	public static int labelX = 10;
	public static int panelWidth = 50;
	
	public YAxisPanel(ValueRange range) {
		this.range = range;
		setPreferredSize(new Dimension(panelWidth, 100));
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		drawLabels((Graphics2D) g);
	}
	
	public void refresh(){
		repaint();
	}

	private void drawLabels(Graphics2D g) {
		Dimension d = getSize();
		int quantity = range.getDivisions();
		// The +1 here and the -1 below cancel, so val = max - i*step. Label i sits at the bottom
		// line of band i, and the top line has no label. Example: max 114, step 2, band 30 px
		// gives 112 at y 30.
		double topValue = range.getMax() + 1.0;
		
		g.setColor(Color.black);
		g.setFont(FontFactory.getAxisFont());
		
		double y, step, val;
		TextLayout layout;
//		Draw labels
		int h = (int) d.getHeight();		
		try{
			float offset = 0.0f;
			step = (h - PortfolioPerformancePanel.chartMargin) / (double) quantity;
			for (int i = 1; i <= quantity; i++) {
				y = i * step;
				val = topValue - (i * range.getStep()) - 1.0;
				String text = null;
				// The format takes fractions, so percents are divided by 100. Tiny negatives down
				// to -0.000001 are formatted without a sign.
				if(val >= 0.0) text = PriceFormats.getPercentUpToTwoDecimalsAlt().format(val / 100.0);
				else if(val < -0.000001){
					text = "-" + PriceFormats.getPercentUpToTwoDecimalsAlt().format(-val / 100.0);
				}
				else {
					text = PriceFormats.getPercentUpToTwoDecimalsAlt().format(-val / 100.0);
				}
				layout = new TextLayout(text, g.getFont(), g.getFontRenderContext());
				layout.draw(g, labelX, (float) (y + offset + (layout.getBounds().getHeight() / 2.0)));
				
				drawTicks(g, y, step);
			}
		}
		catch(Exception e){
			return;
		}
	}

	/**
	 * Draws five 2-pixel ticks per band, a fifth of a band apart, ending at y.
	 */
	private void drawTicks(Graphics2D g, double y, double step){
		double sp = step/5.0;
		for(int j=1; j<=5; j++){
			int y1 = (int)Math.round(y+j*sp-step);
			g.drawLine(0, y1, 2, y1);
		}
	}
	
}
