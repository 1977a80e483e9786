/*
 * Draws a vertical line at the first point's screen x through the main graph and the panes below
 * it, recording a single anchor at (x, 0).
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class VerticalLineDrawing extends Drawing {
    public VerticalLineDrawing(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart) {
        super(graphics, graphique, chart);
    }

    @Override
    public void draw() {
        PointObjet pt = graphique.getPoints().get(0);
        int k = PointMapper.toScreenX(chart, pt, graphique.getPeriodicite());

        // An x left of 0 or past the graph width draws nothing and moves the recorded points off
        // the drawing area instead.
        if (k < 0 || k > chart.getGraphWidth()) {
            hidePoints();
            return;
        }

        graphique.getStyle().apply(graphics);

        int height = chart.getGraphHeight();
        // The main-graph segment runs from y 12 to the graph height minus the font margin; the
        // next segment spans the total pane height below the graph.
        Line2D.Double line1 = new Line2D.Double(k, 12, k, height - chart.getFontMargin());
        graphics.draw(line1);

        Line2D.Double line2 = new Line2D.Double(k, height, k, chart.getGraphHeight() + chart.getTotalPaneHeight());
        graphics.draw(line2);

        List<Point> pts = new ArrayList();
        pts.add(new Point(k, 0));
        chart.getObjectPoints().put(graphique, pts);
    }
}
