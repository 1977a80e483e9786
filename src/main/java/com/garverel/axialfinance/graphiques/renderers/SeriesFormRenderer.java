/*
 * Renders one value series in the form chosen by its line style, by dispatching from drawOverlay
 * to a drawing method. The forms are a plain polyline, a polyline split into rising and falling
 * runs, a gradient-filled area, a two-colour area, diamonds, or areas beyond threshold lines. draw
 * itself does nothing, so all output goes through drawOverlay. drawOverlay first stores its
 * colorIndex argument in scaleIndex, and each drawing method then gets its price scale from
 * chart.newPaneView of that field. The methods walk the inherited startIndex..endIndex range and
 * skip invalid indices. They map each value to pixels through timeScale and the price scale, and
 * most drop points that repeat the previous pixel.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.AlphaComposite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

/**
 * Renders a value series in the form selected by its line style.
 */
public class SeriesFormRenderer extends PlotRenderer {
	/**
	 * Written by drawOverlay before it dispatches. A drawing method called directly sees the last
	 * stored value, or 0 if drawOverlay has never run.
	 */
	private int scaleIndex;

	public SeriesFormRenderer() {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int bias) { }

	/**
	 * Draws the series in the form selected by its style, on the price scale of the given index.
	 */
	@Override
	public void drawOverlay(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values, int colorIndex) {
		this.scaleIndex = colorIndex;
		if (style.isVisible()) {
			// Each style form listed here selects one drawing method, and any form without a case
			// falls to drawBars. Nothing is drawn when the style is hidden.
			switch(style.getForm()) {
			case MOUNTAIN_UNI:
				drawCandles(g, scaleIndex, startIndex, endIndex, values);
				break;
			case LINE_BI:
				drawArea(g, scaleIndex, startIndex, endIndex, values);
				break;
			case MOUNTAIN_BI:
				drawDots(g, scaleIndex, startIndex, endIndex, values);
				break;
			case DOT_UNI:
				drawBand(g, scaleIndex, startIndex, endIndex, values);
				break;
			case DOT_BI:
				drawSteps(g, scaleIndex, startIndex, endIndex, values);
				break;
			case PEAK_AREA:
				drawPeakArea(g, scaleIndex, startIndex, endIndex, values);
				break;
			default:
				drawBars(g, scaleIndex, startIndex, endIndex, values);
				break;
			}
		}
    }


/**
	 * Draws the series as a polyline.
	 */
	@Override
	protected void drawBars(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values) {
		// The price scale is taken from the stored field, not from the scaleIndex argument.
		PriceScale priceScale = chart.newPaneView(this.scaleIndex);
			// Saves the caller's graphics style so it can be restored after drawing.
			LineStyle lineStyle=new LineStyle(g);
			Polygon pointsHD = new Polygon();
	    	// Arrays are sized to one slot per index in range, which is enough because each index
	    	// adds at most one point.
	    	pointsHD.xpoints = new int[this.endIndex - this.startIndex + 1];
	    	pointsHD.ypoints = new int[this.endIndex - this.startIndex + 1];
        	int py, px;
			for (int i = this.startIndex; i <= this.endIndex; i++) {
        	    if (isIndexValid(i)) {
        	    	px = timeScale.indexToX(i);
    				py = priceScale.priceToY(getValue(i));
            		// Several indices on the same pixel column with the same y would add identical
            		// points, so only changes are kept.
            		if (pointsHD.npoints == 0 || (px != pointsHD.xpoints[pointsHD.npoints - 1] || py != pointsHD.ypoints[pointsHD.npoints - 1])) {
            			// skip points lying far off the left edge
            			if (px < 0 && Math.abs(py) > 10000) {
                			continue;
            			}
            			pointsHD.addPoint(px, py);            			
            		}
        	    }
            }
			style.apply(g);
			// Antialiasing is switched on for the polyline only and switched off again afterwards.
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawPolyline(pointsHD.xpoints, pointsHD.ypoints, pointsHD.npoints);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			lineStyle.apply(g);
	}				


	/**
	 * Draws the series as a polyline split into rising and falling highlighted segments.
	 */
	@Override
	protected void drawArea(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values) {
		PriceScale priceScale = chart.newPaneView(this.scaleIndex);
		LineStyle lineStyle=new LineStyle(g);
		
		style.apply(g);
		// stateHD is true when a value is below the previous one, meaning the run is falling.
		double prevCloseHD=0;
		boolean prevStateHD=false;
        boolean stateHD=false;
    	Polygon pointsHD= new Polygon();
    	pointsHD.xpoints = new int[this.endIndex - this.startIndex + 1];
    	pointsHD.ypoints = new int[this.endIndex - this.startIndex + 1];
    	boolean first=true;
    	int firstIndex=0;
    	int py, px;
        for (int i = this.startIndex; i <= this.endIndex; i++) {
            if (!isIndexValid(i)) {
                continue;
            }
            if (first) { firstIndex = i; }
            first=false;
            double closeHD=getValue(i);
        	px = timeScale.indexToX(i);
    		py = priceScale.priceToY(getValue(i));
            // The first valid index starts the polyline. The index right after it is added
            // whatever the direction, because no earlier direction exists to compare with.
            if (i == firstIndex) {
            	pointsHD.addPoint(px, py);
            }
            else {
            	if (i == firstIndex + 1) {
                	stateHD=closeHD < prevCloseHD;
                	pointsHD.addPoint(px, py);
            	}
            	else {
                	stateHD=closeHD < prevCloseHD;
            		// While the direction holds, the current run grows, skipping repeated pixels
            		// and far-off-left outliers.
            		if (stateHD == prevStateHD) { 
                		if ((pointsHD.npoints == 0 || (px != pointsHD.xpoints[pointsHD.npoints - 1] || py != pointsHD.ypoints[pointsHD.npoints - 1]))
                				&& (px >= 0 || Math.abs(py) <= 10000)) {
                			pointsHD.addPoint(px, py);
                		}
            		}
            		else { // state changed
            			// On a change of direction, the finished run is drawn in the previous
            			// state's highlight. The next run restarts from its last point so the
            			// segments join. For values 5, 6, 7, 4, the rising run 5-6-7 is drawn and
            			// a new run 7-4 begins.
            			drawHighlightedPolyline(g, pointsHD, prevStateHD);
                		int lastX = pointsHD.xpoints[pointsHD.npoints - 1];
            			int lastY = pointsHD.ypoints[pointsHD.npoints - 1];

            			pointsHD.reset();
            			pointsHD.addPoint(lastX, lastY);
            			pointsHD.addPoint(px, py);
            		}
            	}
            }
    		prevCloseHD=closeHD;
           	prevStateHD=stateHD;    
        }
		// Flushes the last run, which the loop never draws.
		drawHighlightedPolyline(g, pointsHD, prevStateHD);
		lineStyle.apply(g);
	}



	/**
	 * Draws the series as an area filled with a gradient down to the baseline.
	 */
	@Override
	protected void drawCandles(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values) {
		PriceScale priceScale = chart.newPaneView(this.scaleIndex);
	    // The baseline is the pixel of price 0, clamped between the pixels of the scale's minimum
	    // and maximum. With all prices positive it sits at the bottom of the scale, and when the
	    // range spans zero it sits on the zero line.
	    int y=Math.max(Math.min(priceScale.priceToY(0.0),priceScale.priceToY(priceScale.getMinPrice())),priceScale.priceToY(priceScale.getMaxPrice()));
		LineStyle lineStyle=new LineStyle(g);
    	Polygon pointsHD= new Polygon();
    	// Two extra slots hold the baseline corners that close the area.
    	pointsHD.xpoints = new int[this.endIndex - this.startIndex + 3];
    	pointsHD.ypoints = new int[this.endIndex - this.startIndex + 3];
    	int  py, px;
        for (int i = this.startIndex; i <= this.endIndex; i++) {
            if (!isIndexValid(i)) {
                continue;
            }
    		px = timeScale.indexToX(i);
        	py = priceScale.priceToY(getValue(i));
        		if (pointsHD.npoints == 0 || (px != pointsHD.xpoints[pointsHD.npoints - 1] || py != pointsHD.ypoints[pointsHD.npoints - 1])) {
        			pointsHD.addPoint(px, py);
        		}
        }
        // An area needs at least two series points. With fewer, nothing is drawn.
        if (pointsHD.npoints <= 1) {
        	return;
        }
    	// Closes the polygon straight down to the baseline at the last x, then back to the first
    	// x.
    	pointsHD.addPoint(pointsHD.xpoints[pointsHD.npoints - 1], y);
    	pointsHD.addPoint(pointsHD.xpoints[0], y);

        style.apply(g);
		Paint paint = new GradientPaint(0, startIndex, blendWithWhite(style.getColorMono(), 0.6f), 0, y, style.getColorMono()); 
		g.setPaint(paint);
		// The area is filled at 30% opacity so that content underneath stays visible. Full opacity
		// is restored before the outline is drawn.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g.fillPolygon(pointsHD.xpoints, pointsHD.ypoints, pointsHD.npoints);

		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		// Dropping the two baseline corners leaves only the series points, so the outline traces
		// the values alone.
		pointsHD.npoints -= 2;        	
		g.setColor(style.getColorMono());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawPolyline(pointsHD.xpoints, pointsHD.ypoints, pointsHD.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		lineStyle.apply(g);
	}

	/**
	 * Draws the series as an area filled in one colour above the baseline and another below it.
	 */
	@Override
	protected void drawDots(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values) {
		PriceScale priceScale = chart.newPaneView(this.scaleIndex);
		// Same clamped baseline as the gradient area.
		int y=Math.max(Math.min(priceScale.priceToY(0.0),priceScale.priceToY(priceScale.getMinPrice())),priceScale.priceToY(priceScale.getMaxPrice()));
		int oy= startIndex;
		LineStyle lineStyle=new LineStyle(g);

		Polygon pointsHD= new Polygon();
	    pointsHD.xpoints = new int[this.endIndex - this.startIndex + 3];
		pointsHD.ypoints = new int[this.endIndex - this.startIndex + 3];
		// pointsTH receives the same points as pointsHD, because its add condition is identical.
		// That is why npoints from pointsHD is also valid for pointsTH.
		Polygon pointsTH= new Polygon();
	    pointsTH.xpoints = new int[this.endIndex - this.startIndex + 3];
		pointsTH.ypoints = new int[this.endIndex - this.startIndex + 3];
    	int py, px;
	    for (int i = this.startIndex; i <= this.endIndex; i++) {
    		if (!isIndexValid(i)) {
                continue;
            }
    		px = timeScale.indexToX(i);
			py = priceScale.priceToY(getValue(i));
    		if (pointsHD.npoints == 0 || (px != pointsHD.xpoints[pointsHD.npoints - 1] || py != pointsHD.ypoints[pointsHD.npoints - 1])) {
    			pointsHD.addPoint(px, py);
    		}
    		if (pointsTH.npoints == 0 || (px != pointsTH.xpoints[pointsTH.npoints - 1] || py != pointsTH.ypoints[pointsTH.npoints - 1])) {
    			pointsTH.addPoint(px, py);
    		}
	    }
	    int npoints = pointsHD.npoints;
	    if (npoints <= 1) {
	    	return;
	    }
		// pointsHD is closed down to the baseline y, and pointsTH is closed to oy instead.
		pointsHD.addPoint(pointsHD.xpoints[npoints - 1], y);
		pointsHD.addPoint(pointsHD.xpoints[0], y);
		pointsTH.addPoint(pointsTH.xpoints[npoints - 1], oy);
		pointsTH.addPoint(pointsTH.xpoints[0], oy);

		Shape oldClip=g.getClip();
		g.setColor(GraphColorPalette.getAdaptiveColor());
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));		
		// The first fill is clipped to the band between oy and the baseline, so it covers only the
		// part drawn above the baseline.
		g.setClip(new Rectangle(0, oy, chart.getGraphWidth(), y - oy));
        style.apply(g);
		// The colour is set again after style.apply, so the fill uses the adaptive colour whatever
		// apply leaves behind.
		g.setColor(GraphColorPalette.getAdaptiveColor());
		g.fillPolygon(pointsHD.xpoints,pointsHD.ypoints,pointsHD.npoints);
		// The second fill is clipped to start at the baseline, so the alert colour covers only
		// what lies below it.
		g.setClip(new Rectangle(0, y, chart.getGraphWidth(), oy + values));
		g.setColor(GraphColorPalette.getAlertColor());
		g.fillPolygon(pointsTH.xpoints,pointsTH.ypoints,pointsTH.npoints);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));		
		g.setClip(oldClip);

		// The outline excludes the two closing corners and traces the series line only.
		pointsHD.npoints -= 2;        	
		g.setColor(style.getColorMono());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawPolyline(pointsHD.xpoints, pointsHD.ypoints, pointsHD.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		lineStyle.apply(g);
	}

	/**
	 * Draws peak area: the parts of the series beyond the active top and low thresholds.
	 */
	protected void drawPeakArea(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values) {
		PriceScale priceScale = chart.newPaneView(this.scaleIndex);
		int y=Math.max(Math.min(priceScale.priceToY(0.0),priceScale.priceToY(priceScale.getMinPrice())),priceScale.priceToY(priceScale.getMaxPrice()));
		int oy=startIndex;
		LineStyle lineStyle=new LineStyle(g);

		Polygon pointsHD= new Polygon();
	    pointsHD.xpoints = new int[this.endIndex - this.startIndex + 3];
		pointsHD.ypoints = new int[this.endIndex - this.startIndex + 3];
		Polygon pointsTH= new Polygon();
	    pointsTH.xpoints = new int[this.endIndex - this.startIndex + 3];
		pointsTH.ypoints = new int[this.endIndex - this.startIndex + 3];
    	int py, px;
	    for (int i = this.startIndex; i <= this.endIndex; i++) {
    		if (!isIndexValid(i)) {
                continue;
            }
    		px = timeScale.indexToX(i);
			py = priceScale.priceToY(getValue(i));
    		if (pointsHD.npoints == 0 || (px != pointsHD.xpoints[pointsHD.npoints - 1] || py != pointsHD.ypoints[pointsHD.npoints - 1])) {
    			pointsHD.addPoint(px, py);
    		}
    		if (pointsTH.npoints == 0 || (px != pointsTH.xpoints[pointsTH.npoints - 1] || py != pointsTH.ypoints[pointsTH.npoints - 1])) {
    			pointsTH.addPoint(px, py);
    		}
	    }
	    int npoints = pointsHD.npoints;
	    if (npoints <= 1) {
	    	return;
	    }
		pointsHD.addPoint(pointsHD.xpoints[npoints - 1], y);
		pointsHD.addPoint(pointsHD.xpoints[0], y);
		pointsTH.addPoint(pointsTH.xpoints[npoints - 1], oy);
		pointsTH.addPoint(pointsTH.xpoints[0], oy);

		Shape oldClip=g.getClip();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));		
		// Thresholds 1 and 2 act as the top and low values. When both are active and the low one
		// is larger, they are swapped so that topValue is the higher price.
		double topValue = scale.getThresholds().getThreshold(1), lowValue = scale.getThresholds().getThreshold(2);
		if (scale.getThresholds().isThresholdActive(1) && scale.getThresholds().isThresholdActive(2) && lowValue > topValue) {
			double mem = lowValue; lowValue = topValue; topValue = mem;
		}
		// The polygon closed down to the baseline is clipped to the band above the top threshold's
		// pixel, which leaves the peaks poking over that threshold filled.
		if (scale.getThresholds().isThresholdActive(1)) {
			int oyTh = priceScale.priceToY(topValue);
			g.setClip(new Rectangle(0, oy, chart.getGraphWidth(), oyTh - oy));
		    style.apply(g);
			g.fillPolygon(pointsHD.xpoints,pointsHD.ypoints,pointsHD.npoints);				
		}
		// The polygon closed up to oy is clipped from the low threshold's pixel down to the
		// baseline, which fills the dips between the threshold and the series. An inactive
		// threshold skips its fill.
		if (scale.getThresholds().isThresholdActive(2)) {
			int oyTh = priceScale.priceToY(lowValue);
			g.setClip(new Rectangle(0, oyTh, chart.getGraphWidth(), y - oyTh));
		    style.apply(g);
			g.fillPolygon(pointsTH.xpoints,pointsTH.ypoints,pointsTH.npoints);	
		}
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));		
		g.setClip(oldClip);

		// The outline excludes the closing corners, as in the other area forms.
		pointsHD.npoints -= 2;        	
		g.setColor(style.getColorMono());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawPolyline(pointsHD.xpoints, pointsHD.ypoints, pointsHD.npoints);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		lineStyle.apply(g);
	}

	@Override
	protected void drawSteps(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values) {
	}

	/**
	 * Draws shapes (diamonds).
	 */
	@Override
	protected void drawBand(Graphics2D g, int scaleIndex, int startIndex, int endIndex, int values) {
		PriceScale priceScale = chart.newPaneView(this.scaleIndex);
		LineStyle lineStyle=new LineStyle(g);
	    style.apply(g);
	    double valueHD;
	    for (int i = this.startIndex; i <= this.endIndex; i++) {
        	if (!isIndexValid(i)) {
                continue;
            }
		    valueHD = getValue(i);
			int py = priceScale.priceToY(valueHD);
			// Each valid index gets a diamond, with no duplicate-pixel filtering.
			drawDiamond(g, timeScale.indexToX(i), py);
	    }
        lineStyle.apply(g);
	}

	/**
	 * Maps the value at index i to a pixel offset from start, within length.
	 */
	@Override
	protected int mapIndex(int start, int length, int i) {
		// Linear mapping where upper lands at start and lower at start + length. With upper 100,
		// lower 0, value 25 and length 200, the result is start + round(0.75 × 200) = start + 150.
		return start + (int)Math.round(length * ((upper - getValue(i)) / (upper - lower)));
	}
	
}
