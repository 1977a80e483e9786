/*
 * Draws a ray that starts at an object's first point, passes through its second and runs on to the
 * left or right edge of the graph, or straight up or down when both points share an x. The two
 * placed pixel points go into the chart's object-points map before drawing, and the end point is
 * appended to the same list afterwards. A daily alert label is placed on the ray near the right
 * edge.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.util.LineUtils;

public class RayLine extends Drawing {
    public RayLine(Graphics2D g2d, ObjetGraphique og, ChartPanel cp) {
        super(g2d, og, cp);
    }

    @Override
    public void draw() {
        List points = graphique.getPoints();
        if (points.size() <= 1)
            return;
        PointObjet oldPointObjet = (PointObjet) points.get(0);
        PointObjet pointObjet = (PointObjet) points.get(1);
        graphique.getStyle().apply(graphics);
        int x1 = PointMapper.toPixelX(chart, oldPointObjet, graphique.getPeriodicite());
        int x2 = PointMapper.toPixelX(chart, pointObjet, graphique.getPeriodicite());
        int y1 = (int) Math.round(chart.getRenderer().valueToPosition(
                oldPointObjet.getYValue()));
        int y2 = (int) Math.round(chart.getRenderer().valueToPosition(
                pointObjet.getYValue()));
        List final_points = new ArrayList();
        final_points.add(new Point(x1, y1));
        final_points.add(new Point(x2, y2));
        chart.getObjectPoints().put(graphique, final_points);

        // 1st get b and a
        double slope = 0;// slope (a)
        double intercept = 0;// intercept (b)
        // For example, (100,200) through (300,100) gives slope -0.5 and intercept 250. The ray
        // runs right, so on an 800-pixel graph it ends at (800,-150).
        if (x1 != x2) {
            slope = (double) (y1 - y2) / (x1 - x2); // calculates the slope (a)
            intercept = y1 - slope * x1; // use one sample to calculate
                                            // the intercept (b)
            // 2. find edge x
            int x_prolonge = 0;

            if (x1 < x2) {
                x_prolonge = chart.getGraphWidth();
            }

            // 3. find y at edge with
            int y_prolonge = (int) (x_prolonge * slope + intercept); // y = ax+b
            Line2D.Double line_big = new Line2D.Double(x1, y1, x_prolonge, y_prolonge);
            // A ray that misses the clip bounds is not drawn, but its end point is still recorded.
            if (line_big.intersects(graphics.getClip().getBounds())) {
                // Clip dashed lines to the visible bounds
                if (graphics.getStroke() instanceof BasicStroke
                        && ((BasicStroke) graphics.getStroke()).getDashArray() != null)
                    LineUtils.clipLine(line_big, graphics.getClip()
                            .getBounds());
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.draw(line_big);
                graphics
                        .setRenderingHint(
                                RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            final_points.add(new Point(x_prolonge, y_prolonge));
        } else { // produces a vertical line
            // A vertical ray is drawn only when its x lies inside the graph width. It runs to the
            // top when the second point is above the first, otherwise to the available height
            // minus the font margin, and that lower end is recorded in both cases.
            if (x1 >= 0 && x1 <= chart.getGraphWidth()) {
                Line2D.Double line;
                if (y1 > y2) {
                    line = new Line2D.Double(x1, y1, x1, 0d);
                } else {
                    line = new Line2D.Double(x1, y1, x1, chart.getAvailableHeight()
                            - chart.getFontMargin());
                }
                graphics.draw(line);
                final_points.add(new Point(x1, chart.getAvailableHeight()
                        - chart.getFontMargin()));
            } // else nothing to draw
        }
        // Alertes sur la premiere ligne
        if (graphique.getAlertDaily() != 0 && x2 > x1) {
            int xx = chart.getGraphWidth() - 15;
            drawAlertLabel(new Point(xx, (int) (xx * slope + intercept)), graphique.getAlertDaily());
        }
    }
}
