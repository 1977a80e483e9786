/*
 * Draws a horizontal ask line and a bid line across the chart, but only when the chart has ticks
 * and an intraday periodicity. The two prices come from the stock's recap in the shared
 * repository. Each line gets a boxed "Ask" or "Bid" label at the left edge and a boxed formatted
 * price at the right edge. Ask labels sit just above their line and bid labels just below theirs,
 * so the pair stays readable when the two prices are close.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;

public class BidAskRenderer extends IndicatorBase {

	public BidAskRenderer() { }

	@Override
	public void draw(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int bias) {
		// An empty tick list means nothing is plotted yet, so no price-to-pixel mapping is
		// attempted.
		if (chart.getTicks().count() == 0) {
			return;
		}
		// Only intraday charts show the lines; daily and longer periodicities draw nothing here.
		if (chart.getPeriodicite().isIntraday()) {
			Recap rec = RecapRepository.getInstance().getRecap(chart.getStock());
			drawBidAskLines(g, chart, rec.getAskPrice(), rec.getBidPrice());
		}
	}

	@Override
	public void drawOverlay(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values, int colorIndex) {
	}

	/**
	 * Dessine les lignes de BidAsk.
	 */
	private void drawBidAskLines(Graphics2D g, ChartPanel chart, double dAsk, double dBid) {
		// Prices become pixel rows through the chart's renderer, rounded to the nearest pixel so
		// the lines land on whole rows.
		int yAsk = (int)Math.round(chart.getRenderer().valueToY(dAsk));
		int yBid = (int)Math.round(chart.getRenderer().valueToY(dBid));

		g.setColor(styles[0].getColorMono());
		g.drawLine(0, yAsk, chart.getGraphWidth(), yAsk);		
	    g.setFont(FontFactory.getQuoteLabelFont());
	    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
        TextLayout askLabel = new TextLayout("Ask", g.getFont(), g.getFontRenderContext());
        // The baseline at yAsk - 1 puts the text bottom one pixel above the ask line.
        askLabel.draw(g, 2, yAsk - 1);
	    int widthAsk = (int)askLabel.getBounds().getWidth(); 
	    int heightAsk = (int)askLabel.getBounds().getHeight();
	    // The frame starts heightAsk + 3 pixels above the line and ends on it, enclosing the label
	    // with a small margin.
	    g.draw(new Rectangle(0, yAsk - heightAsk - 3, widthAsk + 3, heightAsk + 3));
        String szAsk = PriceFormats.formatForStock(chart.getStock()).format(dAsk);
        TextLayout price = new TextLayout(szAsk, g.getFont(), g.getFontRenderContext());
	    int widthPrice = (int)price.getBounds().getWidth(); 
	    int heightPrice = (int)price.getBounds().getHeight();
        // The price is right-aligned with a 3-pixel margin; e.g. graph width 800 and price width
        // 40 give x = 757.
        price.draw(g, chart.getGraphWidth() - widthPrice - 3, yAsk - 1);
	    g.draw(new Rectangle(chart.getGraphWidth() - widthPrice - 5, yAsk - heightPrice - 3, widthPrice + 3, heightPrice + 3));
		g.setColor(styles[1].getColorMono());

		g.drawLine(0, yBid, chart.getGraphWidth(), yBid);
        TextLayout bidLabel = new TextLayout("Bid", g.getFont(), g.getFontRenderContext());
        // The bid label hangs below the line, offset by the ask price's text height plus 2 pixels.
        bidLabel.draw(g, 2, yBid + heightPrice + 2);
	    int widthBid = (int)bidLabel.getBounds().getWidth(); 
	    int heightBid = (int)bidLabel.getBounds().getHeight();
	    // This box starts on the bid line and extends downward, mirroring the ask box above its
	    // line.
	    g.draw(new Rectangle(0, yBid, widthBid + 5, heightBid + 3));
        String szBid = PriceFormats.formatForStock(chart.getStock()).format(dBid);
        price = new TextLayout(szBid, g.getFont(), g.getFontRenderContext());
	    widthPrice = (int)price.getBounds().getWidth(); 
	    heightPrice = (int)price.getBounds().getHeight();
        price.draw(g, chart.getGraphWidth() - widthPrice - 3, yBid + heightPrice + 2);
	    g.draw(new Rectangle(chart.getGraphWidth() - widthPrice - 5, yBid, widthPrice + 3, heightPrice + 3));

	}

}
