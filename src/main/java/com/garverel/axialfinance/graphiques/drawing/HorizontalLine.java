/*
 * Draws a horizontal line across the whole graph width at the price of an object's first point, as
 * placed in pane paneId. It records (0, y) as the object's only point in the chart's object-points
 * map. Points beyond the first are ignored, and an empty list means nothing is drawn or recorded.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Dessin de la ligne horizontale
 */
public class HorizontalLine {

    public static void drawHorizontal(Graphics2D g2d, ObjetGraphique graphique, ChartPanel chart,
                                      int paneId) {
        List points = graphique.getPoints();
        if (points.isEmpty())
            return;
        int y = chart.newPaneView(paneId).priceToY(((PointObjet) points.get(0)).getYValue());
        graphique.getStyle().apply(g2d);
        Line2D.Double line_big = new Line2D.Double(0, y, chart.getGraphWidth(), y);
        g2d.draw(line_big);
        
        List final_points = new ArrayList();
        final_points.add(new Point(0, y));
        chart.getObjectPoints().put(graphique, final_points);

    }

}
