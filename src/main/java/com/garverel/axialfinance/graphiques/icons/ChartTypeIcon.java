package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

/**
 * A <code>javax.swing.Icon</code> implementation representing different chart types.
 */
public class ChartTypeIcon extends AbstractLineIcon {

	private ChartType chartStyle;
	public ChartTypeIcon(ChartType chartStyle, Color iconColor, boolean addArrow) {
		super(iconColor, addArrow);
		this.chartStyle = chartStyle;
	}
	
	/**
	 * Fixed width; every drawing below stays within about offset+31, which is 33 or 34 with the
	 * offsets passed in.
	 */
	@Override
	public int getIconWidth() {
		return 35;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy so the rendering hints, composite, colour and font changed below never
		// leak back to the caller's Graphics.
		Graphics2D g2d = (Graphics2D)g.create();
		// Draw the icon
		switch (this.chartStyle) {
			case LINE_UNI:
				drawPolyline(g2d, 2, 0);
				break;
			case LINE_BI:
				drawBiColorLine(g2d, 2, 0);
				break;
			case HISTO_UNI:
				drawUniHistogram(g2d, 3, 0);
				break; 
			case HISTO_UNI_VAR_PRICE:
				drawVarPriceHistogram(g2d, 3, 0);
				break;
			case HISTO_BI_VAR_PRICE:
				drawBiHistogram(g2d, 3, 0);
				break;	
			case HISTO_BI_SIGN:
			case HISTO_BI_SIGN_VAR:
				drawBiSignHistogram(g2d, 3, 0);
				break;	
			case DOT_UNI:
				drawUniDots(g2d, 2, 0);
				break;	
			case DOT_BI:
				drawBiDots(g2d, 2, 0);
				break;	
			case MOUNTAIN_UNI:
				drawMountain(g2d, 2, 0);
				break;	
			case MOUNTAIN_BI:
				drawBiMountain(g2d, 2, 0);
				break;	
			case CANDLE_UNI:
				drawUniCandles(g2d, 2, 0);
				break;	
			case CANDLE_BI:
				drawBiCandles(g2d, 2, 0);
				break;	
			case BARCHART_UNI:
				drawUniBars(g2d, 2, 0);
				break;	
			case BARCHART_BI:
				drawBiBars(g2d, 2, 0);
				break;
			case ARROW_UP:
				drawArrowUp(g2d, 2, 0);
				break; 
			case ARROW_DOWN:
				drawArrowDown(g2d, 2, 0);
				break;	
			case BAND:
			case BAND_DOUBLE:
			case BAND_VERTICAL:
				drawBand(g2d, 2, 0);
				break;
			case BAND_OUTLINE:
				drawBandOutline(g2d, 2, 0);
				break;	
			case PEAK_AREA:
				drawPeakArea(g2d, 2, 0);
				break;	
			case TROIS_BOUGIES:
				drawLabel(g2d, 2, 0, "TB");
				break;
			case ASK_BID:
			case PRE_OPEN:	
				drawPolyline(g2d, 2, 0);
				break;
			case OUT:
				drawLabel(g2d, 2, 0, Messages.getLocalizedString("word.none"));
				break;	
			case PATTERN_UNI:
				drawUniCandles(g2d, 2, 0); 
				break;	
			case PATTERN_BI:
				drawBiCandles(g2d, 2, 0); 
				break;
			case FORECAST_PRICE:
				drawMountain(g2d, 2, 0); 
				break;	
		}
		// Draw arrow if needed
		if(arrow)	drawArrow(g2d, 39, 7, UIManager.getColor("Label.foreground"));
		//Cleanup
		g2d.dispose();
	}
	/**
	 * Draws the label String
	 * @param g2d
	 * @param x horizontal offset
	 * @param y vertical offset
	 * @param label
	 */
	private void drawLabel(Graphics2D g2d, int x, int y, String label){
		g2d.setColor(color);
		g2d.setFont(FontFactory.getLabelFont());
		// Text antialiasing follows the window setting, then is switched off so later drawing on
		// this copy stays aliased.
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		// The +13 baseline places the text inside the icon's height at the label font size.
		g2d.drawString(label, x + 2, y + 13);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
	
	/**
	 * Draw icon of poly line.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawPolyline(Graphics2D g, int offset, int y){
		g.setColor(color);
		GeneralPath path = new GeneralPath();
		// Same vertices as drawBiColorLine, so the uni and bi line icons share one shape.
		path.moveTo(offset+2,y+3); path.lineTo(offset+7,y+14); path.lineTo(offset+12,y+6);
		path.lineTo(offset+18,y+12); path.lineTo(offset+29,y+4); path.lineTo(offset+31,y+7);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.draw(path);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draw icon of bi-color line.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBiColorLine(Graphics2D g, int offset, int y){
		// Each segment is a separate Line2D so it can get its own colour, alternating alert and
		// adaptive.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(GraphColorPalette.getAlertColor());
        g.draw(new Line2D.Double(offset+2,y+3,offset+7,y+14)); 
        g.setColor(GraphColorPalette.getAdaptiveColor());
        g.draw(new Line2D.Double(offset+7,y+14,offset+12,y+6));
        g.setColor(GraphColorPalette.getAlertColor());
        g.draw(new Line2D.Double(offset+12,y+6,offset+18,y+12)); 
        g.setColor(GraphColorPalette.getAdaptiveColor());
        g.draw(new Line2D.Double(offset+18,y+12,offset+29,y+4));
        g.setColor(GraphColorPalette.getAlertColor());
        g.draw(new Line2D.Double(offset+29,y+4,offset+31,y+7));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draw icon of uni-color histogram.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawUniHistogram(Graphics2D g, int offset, int y){
		// Antialiasing is off so the 3-pixel bars keep crisp edges.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(Color.GRAY); 
		g.draw( new Line2D.Double(offset+2, y+9, offset+29, y+9));
		g.setColor(color);
		// Bars under the grey baseline at y+9 start at y+10, bars above it end at y+9, so the
		// baseline is never covered.
		g.fill( new Rectangle2D.Double(offset+4, y+10, 3, 6));
		g.fill( new Rectangle2D.Double(offset+9, y+10, 3, 4));
		g.fill( new Rectangle2D.Double(offset+15, y+5, 3, 4));
		g.fill( new Rectangle2D.Double(offset+20, y+2, 3, 7));
		g.fill( new Rectangle2D.Double(offset+25, y+4, 3, 5));
	}
	/**
	 * Draw icon of variable price histograms with only one color
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawVarPriceHistogram(Graphics2D g, int offset, int y){
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(color);
		// Filled and outlined bars are mixed on purpose; the baseline is drawn last so it shows
		// over the bars.
		g.fill( new Rectangle2D.Double(offset+4, y+9, 3, 7));
		g.draw( new Rectangle2D.Double(offset+9, y+9, 3, 5));
		g.draw( new Rectangle2D.Double(offset+15, y+5, 3, 4));
		g.fill( new Rectangle2D.Double(offset+20, y+2, 3, 7));
		g.draw( new Rectangle2D.Double(offset+25, y+4, 3, 5));
		g.setColor(Color.GRAY);
		g.draw( new Line2D.Double(offset+2, y+9, offset+29, y+9));
	}
	/**
	 * Draw icon of bi-color histogram.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBiHistogram(Graphics2D g, int offset, int y){
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(Color.GRAY);
	    // Baseline at y+14; each bar's top plus its height ends there, e.g. y+2 plus 12 gives
	    // y+14.
	    g.draw(new Line2D.Double(offset+2,y+14,offset+29,y+14)); //Line
	    g.setColor(GraphColorPalette.getAlertColor());
	    g.fill(new Rectangle2D.Double(offset+4,y+2,3,12));
	    g.setColor(GraphColorPalette.getAdaptiveColor());
	    g.fill(new Rectangle2D.Double(offset+9,y+7,3,7));
		g.fill(new Rectangle2D.Double(offset+15,y+5,3,9));
		g.fill(new Rectangle2D.Double(offset+20,y+3,3,11));
		g.setColor(GraphColorPalette.getAlertColor());
		g.fill(new Rectangle2D.Double(offset+25,y+4,3,10));
	}
	
	/**
	 * Draw icon of a bi-sign histograms with different colors according to variation of the price
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBiSignHistogram(Graphics2D g, int offset, int y){
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(Color.GRAY);
		g.draw( new Line2D.Double(offset+2, y+9, offset+29, y+9));
		g.setColor(GraphColorPalette.getAlertColor());
		// Bars below the baseline use the alert colour and bars above it the adaptive colour.
		g.fill( new Rectangle2D.Double(offset+4, y+10, 3, 6));
		g.fill( new Rectangle2D.Double(offset+9, y+10, 3, 4));
		g.setColor(GraphColorPalette.getAdaptiveColor());
		g.fill( new Rectangle2D.Double(offset+15, y+5, 3, 4));
		g.fill( new Rectangle2D.Double(offset+20, y+2, 3, 7));
		g.fill( new Rectangle2D.Double(offset+25, y+4, 3, 5));
	}
	
	/**
	 * Draw icon of mountain.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawMountain(Graphics2D g, int offset, int y){
		g.setColor(color);
		GeneralPath path = new GeneralPath();
		path.moveTo(offset+2,y+14); path.lineTo(offset+6,y+6); path.lineTo(offset+11,y+10); path.lineTo(offset+16,y+2);
		// Closing back along y+14 turns the outline into a filled area down to the base.
		path.lineTo(offset+26,y+14); path.lineTo(offset+31,y+9); path.lineTo(offset+31,y+14); path.closePath();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(path);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draw icon of bi-color mountains.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBiMountain(Graphics2D g, int offset, int y){
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		GeneralPath path = new GeneralPath();
		// Three triangles share the points y+8 at x+16 and x+23, so the pieces join without a gap.
		path.moveTo(offset+2,y+8); path.lineTo(offset+11,y+2);
		path.lineTo(offset+16,y+8); path.closePath();
		g.setColor(GraphColorPalette.getAdaptiveColor());
		g.fill(path);  // 1st mountain
		path = new GeneralPath();
		path.moveTo(offset+16,y+8); path.lineTo(offset+21,y+15);
		path.lineTo(offset+23,y+8); path.closePath();
		g.setColor(GraphColorPalette.getAlertColor());
        g.fill(path); // Small one
        path = new GeneralPath();
		path.moveTo(offset+23,y+8); path.lineTo(offset+26,y+4);
		path.lineTo(offset+31,y+8); path.closePath();
		g.setColor(GraphColorPalette.getAdaptiveColor());
        g.fill(path); // 2nd mountain
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draws the price line, then fills the triangles under the top peak and over the bottom trough
	 * in the same colour.
	 */
	private void drawPeakArea(Graphics2D g, int offset, int y){
		g.setColor(color);
		GeneralPath path = new GeneralPath();
		path.moveTo(offset+2,y+8); // Starting point
		path.lineTo(offset+8,y+2); 
		path.lineTo(offset+12,y+5);
		path.lineTo(offset+15,y+9); 
		path.lineTo(offset+19,y+14); 
		path.lineTo(offset+24,y+9);  
		path.lineTo(offset+31,y+7);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.draw(path);  // Draw polyline
		path = new GeneralPath();
		// This triangle starts at x+5 rather than x+2, so only the top of the first peak is
		// filled.
		path.moveTo(offset+5,y+5);  // 1st peak
		path.lineTo(offset+8,y+2);
		path.lineTo(offset+12,y+5); 
		path.closePath();
		g.fill(path); // Fill peak 1
		path = new GeneralPath();
		path.moveTo(offset+14,y+9);  // 2nd peak
		path.lineTo(offset+19,y+14); 
		path.lineTo(offset+24,y+9);
		path.closePath();
        g.fill(path); //Fill peak 2
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draw icon representing uni-color dots.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawUniDots(Graphics2D g, int offset, int y){
		drawDiamond(g, offset+3, y+4, color);
		drawDiamond(g, offset+6, y+8, color);
		drawDiamond(g, offset+10, y+12, color);
		drawDiamond(g, offset+14, y+10, color);
		drawDiamond(g, offset+18, y+7, color);
		drawDiamond(g, offset+22, y+5, color);
		drawDiamond(g, offset+26, y+7, color);
		drawDiamond(g, offset+30, y+11, color);
	}
	/**
	 * Draw icon representing bi-color movement dots
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBiDots(Graphics2D g, int offset, int y){
		drawDiamond(g, offset+3, y+4, GraphColorPalette.getAlertColor());
		drawDiamond(g, offset+6, y+5, GraphColorPalette.getAlertColor());
		drawDiamond(g, offset+10, y+7, GraphColorPalette.getAlertColor());
		drawDiamond(g, offset+14, y+10, GraphColorPalette.getAlertColor());
		drawDiamond(g, offset+18, y+14, GraphColorPalette.getAdaptiveColor());
		drawDiamond(g, offset+22, y+13, GraphColorPalette.getAdaptiveColor());
		drawDiamond(g, offset+26, y+11, GraphColorPalette.getAdaptiveColor());
		drawDiamond(g, offset+30, y+8, GraphColorPalette.getAdaptiveColor());
	}
	/**
	 * Draw icon of uni-color candle sticks
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawUniCandles(Graphics2D g, int offset, int y){
		// Uses fixed x positions 12 and 22 and ignores offset and y; the first candle is hollow,
		// the second filled.
		drawOpenClose(g, 12, 0, color, color, false);
		drawOpenClose(g, 22, 0, color, color, true);
	}
	/**
	 * Draw icon of bi-color candle sticks
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBiCandles(Graphics2D g, int offset, int y){
		// Both candles are filled; alert colour first, adaptive second.
		drawOpenClose(g, 12, 0, GraphColorPalette.getAlertColor(), GraphColorPalette.getAlertColor(), true);
		drawOpenClose(g, 22, 0, GraphColorPalette.getAdaptiveColor(), GraphColorPalette.getAdaptiveColor(), true);
	}
	
	/**
	 * Draw icon of uni-color bars
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawUniBars(Graphics2D g, int offset, int y){
		// Like the candles, offset and y are ignored here.
		drawTick(g, 12, 0, color);
		drawTick(g, 22, 0, color);
	}
	
	/**
	 * Draw icon of a two-color bars
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBiBars(Graphics2D g, int offset, int y){
		drawTick(g, 12, 0, GraphColorPalette.getAdaptiveColor());
		drawTick(g, 22, 0, GraphColorPalette.getAlertColor());
	}
	
	/**
	 * Draw icon of an upward arrow
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawArrowUp(Graphics2D g, int offset, int y){
		g.setColor(color);
		// Moves the arrow's centre line to x=22 when offset is 2; the shaft is 3 pixels wide and
		// the head 9.
		offset += 20;
		GeneralPath path = new GeneralPath();
		path.moveTo(offset,y+3);
		path.lineTo(offset-4,y+10);
		path.lineTo(offset-1,y+10);
		path.lineTo(offset-1,y+16);
		path.lineTo(offset+1,y+16);
		path.lineTo(offset+1,y+10);
		path.lineTo(offset+4,y+10);
		// The second closePath adds no segment; the path is already closed.
		path.closePath(); path.closePath();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(path);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	/**
	 * Draw icon of a downward arrow
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawArrowDown(Graphics2D g, int offset, int y){
		g.setColor(color);
		offset += 20;
		GeneralPath path = new GeneralPath();
		path.moveTo(offset,y+16);
		path.lineTo(offset-4,y+9);
		path.lineTo(offset-1,y+9);
		path.lineTo(offset-1,y+3);
		path.lineTo(offset+1,y+3);
		path.lineTo(offset+1,y+9);
		path.lineTo(offset+4,y+9);
		path.closePath(); path.closePath();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(path);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draw icon of the most simple band.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBand(Graphics2D g, int offset, int y){
		// The band fill is drawn at 40% opacity; full opacity is set again before the edges.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
		g.setColor(color);
		offset += 10;
		GeneralPath path = new GeneralPath();
		path.moveTo(offset,y+9);
		path.lineTo(offset+20,y+3);
		path.lineTo(offset+20,y+10);
		path.lineTo(offset,y+16);
		path.closePath(); path.closePath();
		g.fill(path);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		// The edges are drawn two shades darker than the fill so they show against it.
		g.setColor(color.darker().darker());
		g.drawLine(offset,y+9,offset+20,y+3 );
		g.drawLine(offset+20,y+10,offset,y+16);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draw icon of the simples outline band.
	 * @param g
	 * @param offset
	 * @param y vertical offset
	 */
	private void drawBandOutline(Graphics2D g, int offset, int y){
		g.setColor(color);
		// The band outline uses the same corner points as drawBand, without the fill.
		offset += 10;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawLine(offset,y+9,offset+20,y+3);
		g.drawLine(offset+20,y+10,offset,y+16);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draw a candle stick from an open to a close
	 * @param g
	 * @param x value of the base line (up and down)
	 * @param y vertical offset
	 */
	private void drawOpenClose(Graphics2D g, int x, int y, Color lineColor, Color areaColor, boolean fill){
		// Wicks run from y+2 to y+4 and from y+12 to y+15, meeting the body, which spans y+4 to
		// y+12.
		g.setColor(areaColor);
		g.drawLine(x,y+2,x,y+4);
		g.drawLine(x,y+12,x,y+15);
		if (fill){
			g.setColor(lineColor);
			// The body is filled with lineColor, then outlined again with areaColor so its edge
			// matches the wicks.
			g.fillRect(x-3,y+4,6,8);
		} else {
			g.drawRect(x-3,y+4,6,8);
		}
		g.setColor(areaColor);
		g.drawRect(x-3,y+4,6,8);
	}
	
	/**
	 * Draw a vertical stick
	 * @param g
	 * @param x value of the base line
	 * @param y vertical offset
	 */
	private void drawTick(Graphics2D g, int x, int y, Color color){
		g.setColor(color);
		// Two adjacent lines make a 2-pixel-wide stick; the tick at y+5 points right and the one
		// at y+12 points left.
		g.drawLine(x-1,y+2,x-1,y+15);
		g.drawLine(x  ,y+2,x  ,y+15);
		g.drawLine(x  ,y+5,x  +3,y+5);
		g.drawLine(x  -4,y+12,x  ,y+12);
	}
	
	/**
	 * Draw a diamond shape
	 * @param g
	 * @param x centre of the diamond
	 * @param y centre of the diamond
	 */
	private void drawDiamond(Graphics2D g, int x, int y, Color color){
		g.setColor(color);
		GeneralPath path = new GeneralPath();
		// The diamond spans 2 pixels on each side of (x, y), so it is 5 pixels across.
		path.moveTo(x-2,y); path.lineTo(x,y-2); path.lineTo(x+2,y); path.lineTo(x,y+2);
		path.closePath();
		g.fill(path);
	}

}
