/*
 * Draws a measuring ruler between an object's first two points: the connecting line, short
 * horizontal bars at both ends, and a price-change label beside the second point. Both points are
 * registered for hit-testing before the zero-length check, so a collapsed ruler stays selectable.
 * Line and bars are clipped to the vertical band between the two prices. The clip is restored
 * before the label, so the label may extend beyond that band.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class RulerPainter extends Drawing {
	
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
	
	public RulerPainter(Graphics2D g, ObjetGraphique graphique, ChartPanel chart) {
		super(g, graphique, chart);
	}

	@Override
	public void draw() {
		List<PointObjet> vp = graphique.getPoints();
		
		// With fewer than two points, nothing is drawn or registered.
		if (vp.size() <= 1)
			return;
		
		PointObjet p0 = vp.get(0);		
		PointObjet p1 = vp.get(1);

		int x0 = PointMapper.toPixelX(chart, p0, graphique.getPeriodicite());
		int x1 = PointMapper.toPixelX(chart, p1, graphique.getPeriodicite());

		int y0 = (int)Math.round(chart.getRenderer().valueToY(p0.getYValue()));
		int y1 = (int)Math.round(chart.getRenderer().valueToY(p1.getYValue()));
		
		List<Point> points = new ArrayList<Point>();
		
		points.add(new Point(x0, y0));
		points.add(new Point(x1, y1));
		
		chart.getObjectPoints().put(graphique, points);		
		
		// Un seul point, on ne dessine pas
		if (x0 == x1 && y0 == y1)
			return;		
		
		Point p = new Point(x1, y1);	
		
		Shape clip = graphics.getClip();
		// The band spans the full graph width between the two y values, plus 1 so a flat ruler
		// still has a 1 px band. For example, y0=120 and y1=80 give y=80 with height 41.
		Rectangle r = new Rectangle(0, Math.min(y0, y1), chart.getGraphWidth(), Math.abs(y1 - y0) + 1);
		// Intersected with the current clip, so the ruler never draws outside the existing clip.
		Rectangle area = clip.getBounds().intersection(r);
		
		graphics.setClip(area);		

		// Style de la ligne
		graphique.getStyle().apply(graphics);

		// Mode antialising		
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON);

		// Ligne
		Line2D ligne = new Line2D.Double(x0, y0, x1, y1);
		graphics.draw(ligne);		

		// The stroke is reset after the main line, so the end bars use the default thin stroke.
		graphics.setStroke(new BasicStroke());        		
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_OFF);

		// Barres extremites
		double offset = 4.0f + 0.5f * graphique.getStyle().getThickness();

		ligne = new Line2D.Double(x0 - offset, y0, x0 + offset, y0);
		graphics.draw(ligne);

		ligne = new Line2D.Double(x1 - offset, y1, x1 + offset, y1);
		graphics.draw(ligne);

		graphics.setClip(clip);

		// Label
		drawPriceLabel(chart.getStock(), p, p0, p1);
	}
	
	private void drawPriceLabel(Stock stock, Point p, PointObjet p0, PointObjet p1) {
		// Label
		graphics.setFont(chart.getFont());
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());		

		// The change runs from the first point to the second, in percent or absolute terms
		// according to "param.ruler.pc", which defaults to true.
		String value = PriceUtils.formatChange(stock, p0.getYValue(), p1.getYValue(), config.getBoolean("param.ruler.pc", true));
		TextLayout tl = new TextLayout(value, graphics.getFont(), graphics.getFontRenderContext());
		double height = tl.getBounds().getHeight();
		// The label sits 10 px right of the second point and is vertically centred on it.
		tl.draw(graphics, (float)(p.getX() + 10), (float)(p.getY() + height / 2) - 1);  
		
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);		
	}
	
}
