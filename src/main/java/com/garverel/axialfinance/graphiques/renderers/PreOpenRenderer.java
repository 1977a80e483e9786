/*
 * Draws a horizontal line at the pre-opening price from the stock's recap. A boxed "PreOpen" label
 * sits at the left, and the boxed formatted price sits at the right edge above the line. Below
 * that price goes the relative change against a reference price. Nothing is drawn when the chart
 * has no ticks, the recap has no pre-open entry, or the pre-open price is zero.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;

/**
 * Ligne du cours de pré-ouverture, avec son prix et sa variation.
 */
public class PreOpenRenderer extends IndicatorBase
{
	@Override
	public void draw(Graphics2D g, int x, int y, int w, int h)
	{
		if (chart.getTicks().size() == 0)
		{
			return;
		}

		// The recap must exist for the chart's stock; only its pre-open entry is checked.
		Recap recap = RecapRepository.getInstance().getRecap(chart.getStock());
		if (recap.getPreOpen() != null)
		{
			drawPreOpenLine(g, chart, recap);
		}
	}

	@Override
	public void drawOverlay(Graphics2D g, int x, int y, int w, int h, int margin)
	{
	}

	private void drawPreOpenLine(Graphics2D g, ChartPanel chart, Recap recap)
	{
		double preOpenValue = recap.getPreOpen().getCours();
		if (preOpenValue == 0.0)
		{
			return;
		}
		int ypos = (int) Math.round(chart.getRenderer().toPixel(preOpenValue));
		g.setColor(style.getColorMono());
		// trait horizontal
		g.drawLine(0, ypos, chart.getGraphWidth(), ypos);
		// preOpenLabel
		g.setFont(FontFactory.getLabelFont());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		TextLayout preOpenLabel = new TextLayout("PreOpen", g.getFont(), g.getFontRenderContext());
		preOpenLabel.draw(g, 2, ypos - 1);
		// The label and price boxes are sized from the text bounds plus a few pixels of padding,
		// and they sit just above the line.
		int wTextLabel = (int) preOpenLabel.getBounds().getWidth();
		int hTextLabel = (int) preOpenLabel.getBounds().getHeight();
		g.draw(new Rectangle(0, ypos - hTextLabel - 3, wTextLabel + 5, hTextLabel + 3));
		// preOpenPrice
		String str = PriceFormats.formatForStock(chart.getStock()).format(preOpenValue);
		TextLayout price = new TextLayout(str, g.getFont(), g.getFontRenderContext());
		int wTextPrice = (int) price.getBounds().getWidth();
		int hTextPrice = (int) price.getBounds().getHeight();
		price.draw(g, chart.getGraphWidth() - wTextPrice - 3, ypos - 1);
		g.draw(new Rectangle(chart.getGraphWidth() - wTextPrice - 5, ypos - hTextPrice - 3,
				wTextPrice + 3, hTextPrice + 3));
		// variation pré open
		double variation = computeVariation(recap);
		// The text color stands for zero change, the alert color for a fall and the adaptive color
		// for a rise.
		g.setColor(chart.getTextColor());
		if (variation < 0) g.setColor(GraphColorPalette.getAlertColor());
		else
		{
			if (variation > 0) g.setColor(GraphColorPalette.getAdaptiveColor());
		}
		str = PriceFormats.getPercentTwoDecimals().format(variation);
		TextLayout variationTL = new TextLayout(str, g.getFont(), g.getFontRenderContext());
		int wTextVar = (int) variationTL.getBounds().getWidth();
		int hTextVar = (int) variationTL.getBounds().getHeight();
		variationTL.draw(g, chart.getGraphWidth() - wTextVar - 3, ypos + hTextVar + 2);
	}

	private double computeVariation(Recap recap)
	{
		if (recap.getPreOpen() == null || recap.getLastTrade() == null)
		{
			return 0.0;
		}
		double ref;
		// A pre-open dated after the last trade is compared with that trade's price; otherwise the
		// previous close is the reference. For example, a pre-open of 102 against 100 returns
		// 0.02, which the two-decimal percent format then displays.
		if (recap.getPreOpen() != null && recap.getPreOpen().getDate().after(recap.getLastTrade().getDate()))
		{
			ref = recap.getLastTrade().getCours();
		}
		else
		{
			ref = recap.getPreviousClose();
		}
		return ((recap.getPreOpen().getCours() - ref) / (ref));
	}
}
