/*
 * Shades full-height vertical bands where a secondary series sits above the scale's upper level or
 * below its lower level. computeZones turns the visible bars into consecutive x-ranges tagged
 * upper, lower or neither. fillZones paints the tagged ranges in the first or second style colour
 * with a translucent composite. Nothing is drawn when secondaryValues is null.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ZoneRenderer extends IndicatorBase {

    @Override
    @SuppressWarnings("unchecked")
    public void draw(Graphics2D g, int x, int y, int width, int height) {

	if (secondaryValues != null)
	    fillZones(g, secondaryValues, style);
    }

    @Override
    public void drawOverlay(Graphics2D g, int x, int y, int width, int height, int seriesIndex) {
    }

    /**
     * Each zone covers x from its start to its end and y from 1 to the chart's available height.
     * Upper zones use styles[0], lower zones use styles[1], and untagged zones are skipped.
     */
    @SuppressWarnings("unchecked")
    private void fillZones(Graphics2D g, List series, LineStyle ls) {

	List<Zone> zones = computeZones(series);

	LineStyle saved = new LineStyle(g);
	ls.apply(g);

	for (Zone z : zones) {

	    Rectangle2D.Double r = new Rectangle2D.Double(z.getStart(), 1.0, z.getEnd() - z.getStart(), chart.getAvailableHeight() - 1);

	    if (z.isUpper()) {
		g.setColor(styles[0].getColorMono());
	    } else if (z.isLower()) {
		g.setColor(styles[1].getColorMono());
	    }

	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

	    if (z.isUpper() || z.isLower()) {

		// The composite alpha comes from getLineWidth(), and AlphaComposite accepts only values
		// from 0 to 1. Opacity is reset after each zone.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getLineWidth()));
		g.fill(r);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
	    }
	}

	saved.apply(g);
    }

    /**
     * Opens a new zone at each change between above upL, below loL and in between, and closes the
     * previous zone at the x of the bar that changed. Leading in-between bars open no zone.
     * Example: with levels 70 and 30, values 50, 75, 80, 60, 20 at x 0 to 40 in steps of 10 give
     * upper 10–30, neutral 30–40, and lower from 40 to the x of endIndex.
     */
    @SuppressWarnings("unchecked")
    private List<Zone> computeZones(List series) {

	Zone z;
	int start;
	boolean up = false, low = false;

	double upL = scale.getRange().getLevel(1);
	double loL = scale.getRange().getLevel(2);

	List<Zone> zones = new ArrayList<Zone>();

	for (int i = startIndex; i <= endIndex; i++) {

	    // Missing values are skipped without changing state, so a zone continues across gaps.
	    if (!hasValueAt(series, i))
		continue;

	    double value = getValue(series, i);
	    int index = timeScale.toX(i);

	    // The comparisons are strict, so values equal to a level count as in between.
	    if (value > upL) {
		if (!up) {
		    if (!zones.isEmpty()) {
			zones.get(zones.size() - 1).setEnd(index);
		    }
		    z = new Zone();
		    start = index;
		    z.setStart(start);
		    z.setUpper(true);
		    z.setLower(false);
		    zones.add(z);
		}
		up = true;
		low = false;
	    } else if (value < loL) {
		if (!low) {
		    if (!zones.isEmpty())
			zones.get(zones.size() - 1).setEnd(index);
		    z = new Zone();
		    start = index;
		    z.setStart(start);
		    z.setUpper(false);
		    z.setLower(true);
		    zones.add(z);
		}
		up = false;
		low = true;
	    } else {

		if (up || low) {
		    if (!zones.isEmpty())
			zones.get(zones.size() - 1).setEnd(index);

		    z = new Zone();
		    start = index;
		    z.setStart(start);
		    z.setUpper(false);
		    z.setLower(false);
		    zones.add(z);
		}

		up = false;
		low = false;
	    }

	}

	// The last zone always runs to the last visible bar.
	if (!zones.isEmpty())
	    zones.get(zones.size() - 1).setEnd(timeScale.toX(endIndex));

	return zones;
    }

    /**
     * Pixel range from start to end with an above/below tag; both flags false marks a neutral
     * stretch.
     */
    private static class Zone {
	private int start;
	private int end;
	private boolean upper;
	private boolean lower;

	public int getStart() {
	    return start;
	}

	public void setStart(int start) {
	    this.start = start;
	}

	public int getEnd() {
	    return end;
	}

	public void setEnd(int end) {
	    this.end = end;
	}

	public boolean isUpper() {
	    return upper;
	}

	public void setUpper(boolean upper) {
	    this.upper = upper;
	}

	public boolean isLower() {
	    return lower;
	}

	public void setLower(boolean lower) {
	    this.lower = lower;
	}
    }

    protected int toY(double value) {
	return (int) Math.round(chart.getRenderer().valueToY(value));
    }
}
