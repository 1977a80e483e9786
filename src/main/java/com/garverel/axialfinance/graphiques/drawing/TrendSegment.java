/*
 * Draws an arrow from an object's first point to its second, after converting both to pixels and
 * recording them in the chart's object-points map. Points beyond the second are ignored, and with
 * fewer than two nothing is drawn or recorded.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class TrendSegment extends Drawing {
	public TrendSegment(Graphics2D g2d, ObjetGraphique og, ChartPanel cp) {
        super(g2d, og, cp);
    }

    @Override
    public void draw() {
        List points = graphique.getPoints();
        if (points.size() <= 1)
            return;
        PointObjet oldPointObjet = (PointObjet) points.get(0);
        PointObjet pointObjet = (PointObjet) points.get(1);
        int x1 = PointMapper.toPixelX(chart, oldPointObjet, graphique.getPeriodicite());
        int x2 = PointMapper.toPixelX(chart, pointObjet, graphique.getPeriodicite());
        // Pixel y is the renderer's value-to-position result rounded to the nearest pixel, while x
        // comes from PointMapper using the object's periodicity.
        int y1 = (int) Math.round(chart.getRenderer().valueToPosition(
                oldPointObjet.getYValue()));
        int y2 = (int) Math.round(chart.getRenderer().valueToPosition(
                pointObjet.getYValue()));
        
        List final_points = new ArrayList();
        final_points.add(new Point(x1, y1));
        final_points.add(new Point(x2, y2));
        chart.getObjectPoints().put(graphique, final_points);

        new ArrowDrawer().drawArrow(graphics, new Point(x1, y1), new Point(x2, y2), graphique);
    }
}
