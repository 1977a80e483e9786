/*
 * Draws a volatility band around one central price: inner lines at the central price plus and
 * minus each per-bar offset from the second series, and outer lines at twice that offset. It can
 * also draw a translucent fill between the inner lines, a volatility label, and dotted vertical
 * markers for expirations. draw reads everything from seriesArray, builds four price lists, then
 * passes them to fillBand, drawPolyline and drawExpirationMarkers in that order, so the fill sits
 * under the lines. The polyline and fill helpers save the Graphics2D LineStyle and restore it
 * afterwards.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

public class BandRenderer extends IndicatorBase {

	@Override
	public void draw(Graphics2D g, int x, int y, int width, int height) {

		// The first series is a header: index 0 is the central price, index 1 the volatility, and
		// entries from index 2 on are expiration day counts.
		double centralPrice = ((Number) seriesArray[0].get(0)).doubleValue();		
		double volatility = ((Number) seriesArray[0].get(1)).doubleValue();

		// Counts null offsets. The four lists hold only non-null entries, and list index i is
		// drawn at bar i + offset. Example: offsets [null, null, 0.5, 0.6] with central price 10
		// give inner lines [10.5, 10.6] and [9.5, 9.4] and outer lines [11.0, 11.2] and [9.0,
		// 8.8], drawn at bars 2 and 3.
		int offset = 0;
		
		List<Double> upperPrices = new ArrayList<Double>();
		List<Double> topPrices = new ArrayList<Double>();
		List<Double> lowerPrices = new ArrayList<Double>();
		List<Double> bottomPrices = new ArrayList<Double>();
		for (Object obj : seriesArray[1]) {
			if (obj != null) {
				upperPrices.add(centralPrice + ((Double) obj).doubleValue());
				topPrices.add(centralPrice + 2 * ((Double) obj).doubleValue());
				lowerPrices.add(centralPrice - ((Double) obj).doubleValue());
				bottomPrices.add(centralPrice - 2 * ((Double) obj).doubleValue());
			} else {
				offset++;
			}
		}
	
		// The fill is drawn before any line so the lines stay on top of the translucent area; it
		// covers only the inner band.
		if (chart.getBooleanSetting("band.filled", false)) {
			fillBand(g, upperPrices, lowerPrices, offset, styles[0]);
		}

		drawPolyline(g, upperPrices, offset, styles[0]);
		drawPolyline(g, lowerPrices, offset, styles[0]);

		// Outer lines (twice the offset) use the second style, and inner lines the first.
		drawPolyline(g, topPrices, offset, styles[1]);
		drawPolyline(g, bottomPrices, offset, styles[1]);

		drawVolumeLabel(g, volatility, centralPrice);
		
		// Dessine les expirations
		int sz = seriesArray[0].size() - 2;
		// Decides which expirations get price labels and diamonds. The first gets them only if it
		// is at least 7 days away, the second exactly when the first did not, and later ones keep
		// the second's choice. Example: days [3, 10] label only the 10-day marker, and [10, 30]
		// label only the first. A null entry draws no marker and does not change the flag.
		boolean stdDevLabel = false;
		for (int i = 0; i < sz; i++) {

			Integer us = (Integer) seriesArray[0].get(i + 2);
			if (us != null) {
				if (i == 0 && us.intValue() >= 7) {
					stdDevLabel = true;
				} else {
					if (i==1)
						stdDevLabel = !stdDevLabel;
				}

				// Both calls draw the same vertical line and label at the same x, and each adds
				// diamonds for its own pair of lines.
				drawExpirationMarkers(g, upperPrices, lowerPrices, us.intValue(), stdDevLabel);
				drawExpirationMarkers(g, topPrices, bottomPrices, us.intValue(), stdDevLabel);
			}
		}
	}

	@Override
	public void drawOverlay(Graphics2D g, int x, int y, int width, int height, int seriesIndex) {
	}

	/**
	 * Maps each list entry to screen coordinates at bar index + startOffset and skips points
	 * identical to the previous vertex, so runs that collapse onto one pixel add only one vertex.
	 */
	private void drawPolyline(Graphics2D g, List<Double> prices, int startOffset, LineStyle ls) {

		LineStyle saved = new LineStyle(g);
		Polygon p = new Polygon();
		p.xpoints = new int[prices.size()];

		int previousX, previousY;
		for (int i = 0; i < prices.size(); i++) {
			if (!hasValueAt(prices, i)) {
				continue;
			}

			previousX = timeScale.toX(i + startOffset);
			previousY = toY(prices.get(i).doubleValue());

			if (p.npoints == 0 || previousX != p.xpoints[p.npoints - 1] || previousY != p.ypoints[p.npoints - 1]) {
				p.addPoint(previousX, previousY);
			}
		}

		ls.apply(g);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		saved.apply(g);

	}

	/**
	 * Builds a closed polygon by walking the upper list left to right and then the lower list
	 * right to left, so the outline runs along one band edge and back along the other without
	 * crossing. The arrays are sized for every entry, but npoints counts only the vertices added.
	 */
	private void fillBand(Graphics2D g, List<Double> prices1, List<Double> prices2, int startOffset, LineStyle ls) {

		Polygon p = new Polygon();
		p.xpoints = new int[prices1.size() + prices2.size()];
		p.ypoints = new int[prices1.size() + prices2.size()];

		// Upper bound
		int previousX, previousY;
		for (int i = 0; i < prices1.size(); i++) {
			if (!hasValueAt(prices1, i)) {
				continue;
			}

			previousX = timeScale.toX(i + startOffset);
			previousY = toY(((Number) prices1.get(i)).doubleValue());

			if (p.npoints == 0 || previousX != p.xpoints[p.npoints - 1] || previousY != p.ypoints[p.npoints - 1]) {
				p.addPoint(previousX, previousY);
			}
		}

		// Lower bound
		for (int i = prices2.size() - 1; i >= 0; i--) {
			if (!hasValueAt(prices2, i)) {
				continue;
			}

			previousX = timeScale.toX(i + startOffset);
			previousY = toY(((Number) prices2.get(i)).doubleValue());

			if (p.npoints == 0 || previousX != p.xpoints[p.npoints - 1] || previousY != p.ypoints[p.npoints - 1]) {
				p.addPoint(previousX, previousY);
			}
		}

		LineStyle saved = new LineStyle(g);
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// An alpha of 0.1 keeps the price data beneath the band visible, and the composite goes
		// back to opaque right after the fill so later drawing is not translucent.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
		g.setColor(ls.getColorMono());
		g.fillPolygon(p.xpoints, p.ypoints, p.npoints);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		saved.apply(g);
	}

	/**
	 * Writes the volatility as a bold percentage just right of the last visible bar, with its
	 * baseline at the central price's y.
	 */
	private void drawVolumeLabel(Graphics2D g, double volatility, double centralPrice) {

		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());

		g.setColor(chart.getTextColor());
		g.setFont(FontFactory.getDefaultFont().deriveFont(Font.BOLD));

		TextLayout tl = new TextLayout("Vol = " + PriceFormats.getPercent().format(volatility), g.getFont(), g.getFontRenderContext());
		tl.draw(g, timeScale.toX(endIndex) + 5, (float) toY(centralPrice));

		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	/**
	 * Draws a dotted vertical line expirationDay bars past endIndex, from y 25 down to 5 pixels
	 * above the chart's available height, with the localized expiration word centred above it at y
	 * 20.
	 */
	private void drawExpirationMarkers(Graphics2D g, List<Double> upperPrices, List<Double> lowerPrices, int expirationDay, boolean drawStdDevs) {
		int xPos = timeScale.toX(endIndex + expirationDay);

		int yStart = 25;
		int yEnd = chart.getAvailableHeight() - 5;
		g.setColor(chart.getTextColor());

		// A dash pattern of 1 on, 1 off gives a dotted line; the default stroke is set again right
		// after.
		g.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 1.0F, 1.0F }, 0));
		g.drawLine(xPos, yStart, xPos, yEnd);
		g.setStroke(new BasicStroke());

		g.setFont(FontFactory.getDefaultFont());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());

		// Labels and diamonds need a non-empty list and more than one day. The prices are read at
		// list index expirationDay and printed as one-decimal percentages, 5 pixels right of and
		// below each diamond.
		if (drawStdDevs && !upperPrices.isEmpty() && expirationDay > 1) {
			double diamondPrice = ((Number) upperPrices.get(expirationDay)).doubleValue();
			int upperYPos = toY(diamondPrice);
			TextLayout tl = new TextLayout(PriceFormats.getPercentOneDecimal().format(diamondPrice), g.getFont(), g.getFontRenderContext());
			tl.draw(g, xPos + 5, upperYPos + 5);
			drawDiamond(g, xPos, upperYPos);

			diamondPrice = ((Number) lowerPrices.get(expirationDay)).doubleValue();
			int lowerYPos = toY(diamondPrice);
			tl = new TextLayout(PriceFormats.getPercentOneDecimal().format(diamondPrice), g.getFont(), g.getFontRenderContext());
			tl.draw(g, xPos + 5, lowerYPos + 5);
			drawDiamond(g, xPos, lowerYPos);
		}

		TextLayout tl = new TextLayout(Messages.getLocalizedString("word.expiration"), g.getFont(), g.getFontRenderContext());
		tl.draw(g, (float) (xPos - tl.getBounds().getWidth() / 2), yStart - 5);

		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	/**
	 * Rounds the chart renderer's y for a price to whole pixels, so points on the same pixel
	 * compare equal in the duplicate checks.
	 */
	private int toY(double price) {
		return (int) Math.round(chart.getRenderer().valueToY(price));
	}

	/**
	 * Fills a 4-pixel-wide diamond centred on (x, y) in the current colour, with antialiasing on
	 * only for this fill.
	 */
	private void drawDiamond(Graphics2D g, int x, int y) {
		GeneralPath diamond = new GeneralPath();

		diamond.moveTo(x - 2, y);
		diamond.lineTo(x, y - 2);
		diamond.lineTo(x + 2, y);
		diamond.lineTo(x, y + 2);
		diamond.closePath();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fill(diamond);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
