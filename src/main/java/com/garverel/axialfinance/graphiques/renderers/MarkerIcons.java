/*
 * Builds four small arrow images once per instance: up or down, each filled or outlined.
 * drawMarker then stamps the chosen image next to a chart point. Up arrows use the palette's
 * adaptive text colour and down arrows use the danger colour. Because the images are prepared when
 * the object is constructed, each later call only copies a bitmap.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * Constructeur d'icones directionnelles pour le graphique.
 */
public class MarkerIcons {

	/**
	 * Colours are read from the palette when these initializers run, so the images keep the
	 * colours in effect at construction.
	 */
	private BufferedImage topFilledImage = createMarkerImage(true, GraphColorPalette.getAdaptiveTextColor(), true);
	private BufferedImage topOutlineImage = createMarkerImage(true, GraphColorPalette.getAdaptiveTextColor(), false);
	private BufferedImage bottomFilledImage = createMarkerImage(false, GraphColorPalette.getDangerColor(), true);
	private BufferedImage bottomOutlineImage = createMarkerImage(false, GraphColorPalette.getDangerColor(), false);

	/**
	 * Genere le marqueur.
	 */
	private BufferedImage createMarkerImage(boolean up, Color col, boolean fill) {
		// A 9x27 ARGB image exactly holds the arrow path, which spans x 0..8 and y 0..26, with a
		// transparent background.
		BufferedImage img = new BufferedImage(9, 27, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
	  	g.setColor(col);
	  	GeneralPath p = createMarkerPath(up);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    // The outline is drawn after the optional fill, so both variants share the same
	    // antialiased edge.
	    if (fill) {
	    	g.fill(p);
	    }
	    g.draw(p);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		return img;
	}

	public void drawMarker(Graphics2D g, int x, int y, boolean up, boolean fill) {
		BufferedImage img;
		if (up) {
			if (fill) {
				img = topFilledImage;
			}
			else {
				img = topOutlineImage;
			}
		}
		else {
			if (fill) {
				img = bottomFilledImage;
			}
			else {
				img = bottomOutlineImage;
			}
		}
		if (up) {
			// x - 4 centres the 9-pixel-wide image on x. y - 29 places the up arrow so that its
			// shaft ends 3 pixels above the point.
			g.drawImage(img, x - 4, y - 29, null);
		}
		else {
			// The down arrow image begins 2 pixels below the point, so its tip ends 28 pixels
			// under it.
			g.drawImage(img, x - 4, y + 2, null);
		}
	}

	/**
	 * Constructs the arrow shape.
	 */
	private GeneralPath createMarkerPath(boolean up) {
		// Column 4 is the arrow's centre. The head is 10 pixels tall and 8 wide, and the shaft is
		// 2 pixels wide.
		final int x0 = 4;
		final int y0 = 0;
		GeneralPath path = new GeneralPath();
		path.moveTo(x0, y0);			
		if (up) {
			path.lineTo(x0 - 4, y0 + 10);
			path.lineTo(x0 - 1, y0 + 10);
			path.lineTo(x0 - 1, y0 + 26);
			path.lineTo(x0 + 1, y0 + 26);
			path.lineTo(x0 + 1, y0 + 10);
			path.lineTo(x0 + 4, y0 + 10);
		}
		else {
			path.lineTo(x0 - 1, y0);
			path.lineTo(x0 - 1, y0 + 16);
			path.lineTo(x0 - 4, y0 + 16);
			path.lineTo(x0 + 0, y0 + 26);
			path.lineTo(x0 + 4, y0 + 16);
			path.lineTo(x0 + 1, y0 + 16);
			path.lineTo(x0 + 1, y0);
		}
		path.closePath();
		return path;
	}
}
