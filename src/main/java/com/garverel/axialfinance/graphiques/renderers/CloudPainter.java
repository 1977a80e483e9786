/*
 * Shades the area between the two series of the scale's association. draw picks which series lists
 * to pair and hands them to fillBand. fillBand builds four polygons from the same curve points and
 * closes them against the axis max and min edges. It then fills one polygon clipped by another, so
 * color appears only where one curve lies on a given side of the other. fillBand resets the
 * inherited startIndex/endIndex to the scale's range and restores the graphics style before
 * returning.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.Association;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commons.Tick;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.List;

public class CloudPainter extends IndicatorBase {

	@Override
	public void draw(Graphics2D graphics2d, int x, int y, int width, int height) {

		Association association = scale.getAssociation();
		IndicatorWrapper first = association.getFirst();
		IndicatorWrapper second = association.getSecond();
		
		List[] firstValues = first.getIndicator().getSeries();
		List[] secondValues = second.getIndicator().getSeries();

		// Normally series 0 of each indicator is paired. If either indicator's code is "SAR", that
		// indicator's series 2 is used with the other's series 0; the first indicator is checked
		// first.
		if(("SAR".equals(first.getCode())) || ("SAR".equals(second.getCode())))
			if("SAR".equals(first.getCode()))
				fillBand(graphics2d, association.getFirst().getIndicator().getSeries()[2], secondValues[0],
						association.getFillColor(), association.getLineColor());
			else
				fillBand(graphics2d, firstValues[0], secondValues[2],
						association.getFillColor(), association.getLineColor());
		else
			fillBand(graphics2d, firstValues[0], secondValues[0],
				association.getFillColor(), association.getLineColor());
	}
	
	@Override
	public void drawOverlay(Graphics2D graphics2d, int x, int y, int width,	int height, int period) {
	}


	/**
	 * Remplit la zone entre deux séries : chaque couple de polygones sert de découpe
	 * au remplissage de l'autre, d'abord avec la couleur de remplissage puis avec la couleur de ligne.
	 */
	private void fillBand(Graphics2D graphics2d, List firstValues, List secondValues, Color fillColor, Color lineColor) {

		// Pixel rows of the axis max and min values are the edges each polygon is closed against,
		// so each fill reaches the edge of the plot.
		final double topLevel = chart.getRenderer().getAxis().getMaxValue();

		final double bottomLevel = chart.getRenderer().getAxis().getMinValue();
		//coin haut et bas
		final int bottomY = (int)Math.round(chart.getRenderer().valueToY(bottomLevel));
		final int topY = (int)Math.round(chart.getRenderer().valueToY(topLevel));
		
		// Overwrites the inherited index range with the whole scale range, replacing whatever
		// range a caller set on this instance.
		startIndex = chart.getScale().getMinIndex();
		endIndex = chart.getScale().getMaxIndex();
		Polygon polygonB1 = new Polygon();
		// Each array has one slot per index plus two for the closing corners. Polygon.addPoint
		// grows the arrays if more are needed, and npoints still starts at 0.
		polygonB1.xpoints = new int[endIndex - startIndex + 3];
		polygonB1.ypoints = new int[endIndex - startIndex + 3];
		Polygon polygonB2 = new Polygon();
		polygonB2.xpoints = new int[endIndex - startIndex + 3];
		polygonB2.ypoints = new int[endIndex - startIndex + 3];
		Polygon polygonT1 = new Polygon();
		polygonT1.xpoints = new int[endIndex - startIndex + 3];
		polygonT1.ypoints = new int[endIndex - startIndex + 3];
		Polygon polygonT2 = new Polygon();
		polygonT2.xpoints = new int[endIndex - startIndex + 3];
		polygonT2.ypoints = new int[endIndex - startIndex + 3];

		//Double Polygons
		for (int i = startIndex; i <= endIndex; i++) {
			if(hasValueAt(firstValues, i) && hasValueAt(secondValues, i)){
				int x = chart.getScale().getBarPosition(i);

				// A Double value is used directly and a Tick uses its close. Any other type leaves
				// the row at 0.
				int py = 0;
				if(firstValues.get(i) instanceof Double)
					py = toPixelY(((Number)firstValues.get(i)).doubleValue());
				else if(firstValues.get(i) instanceof Tick)
					py = toPixelY(((Tick)firstValues.get(i)).getClose());

				int y = 0;
				if(secondValues.get(i) instanceof Double)
					y = toPixelY(((Number)secondValues.get(i)).doubleValue());
				else if(secondValues.get(i) instanceof Tick)
					y = toPixelY(((Tick)secondValues.get(i)).getClose());

				// A point is added only when x or the first curve's row differs from the last
				// point, which skips consecutive duplicates. All four polygons get each point, so
				// they keep equal counts; the corner steps below rely on this when they index with
				// npoints.
				if((polygonB1.npoints == 0) || (x != polygonB1.xpoints[polygonB1.npoints-1]) || (py!=polygonB1.ypoints[polygonB1.npoints-1])){
					polygonB1.addPoint(x,py);
					polygonB2.addPoint(x, py);
					polygonT1.addPoint(x,y);
					polygonT2.addPoint(x, y);
				}
				if((polygonT1.npoints != 0) && (x == polygonT1.xpoints[polygonT1.npoints-1]) && (y!=polygonT1.ypoints[polygonT1.npoints-1])){
					//Même abscisse, ordonnée différente : rien à faire
				}
			}
		}
		final int npoints = polygonB1.npoints;
		//Pas assez de points
		if(npoints <= 1){
			return ;
		}
		LineStyle style = new LineStyle(graphics2d);
		//Complétion Fill background
		graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// B1 runs along the first curve, then closes at the max edge. T1 runs along the second
		// curve, then closes at the min edge. B2 and T2 are the same curves closed at the opposite
		// edges.
		polygonB1.addPoint(polygonB1.xpoints[npoints-1], topY);
		polygonB1.addPoint(polygonB1.xpoints[0], topY);
		polygonB2.addPoint(polygonB1.xpoints[npoints-1], bottomY);
		polygonB2.addPoint(polygonB1.xpoints[0], bottomY);
		polygonT1.addPoint(polygonT1.xpoints[npoints-1], bottomY);
		polygonT1.addPoint(polygonT1.xpoints[0], bottomY);
		polygonT2.addPoint(polygonT1.xpoints[npoints-1], topY);
		polygonT2.addPoint(polygonT1.xpoints[0], topY);

		// The original clip is put back after each clipped fill. Without this, the second fill
		// would be clipped by both polygons, and later painting by the last one.
		Shape clip = graphics2d.getClip();
		
		//remplissage
		graphics2d.setColor(fillColor);
		graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fillAlpha()));
		// Filling T1 inside B1 colors only where the second curve lies toward the max edge of the
		// first curve.
		graphics2d.setClip(polygonB1);
		graphics2d.fillPolygon(polygonT1.xpoints, polygonT1.ypoints, polygonT1.npoints);
		graphics2d.setClip(clip);

		graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		//remplissage inverse
		graphics2d.setColor(lineColor);
		graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, strokeAlpha()));
		
		// The mirrored case: B2 inside T2 gets the line color where the first curve lies toward
		// the max edge of the second curve.
		graphics2d.setClip(polygonT2);
		graphics2d.fillPolygon(polygonB2.xpoints, polygonB2.ypoints, polygonB2.npoints);
		graphics2d.setClip(clip);
		graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

		style.apply(graphics2d);
	}

	protected int toPixelY(double value) {
		return (int)Math.round(chart.getRenderer().valueToY(value));
	}


	/**
	 * Returns 0.10 on a dark background and 0.13 otherwise; strokeAlpha returns the same values.
	 */
	private float fillAlpha() {
		if (GraphColorPalette.isBackgroundDark(chart)) {
			return 0.10f;
		} else {
			return 0.13f;
		}
	}

	private float strokeAlpha() {
		if (GraphColorPalette.isBackgroundDark(chart)) {
			return 0.10f;
		} else {
			return 0.13f;
		}
	}
}
