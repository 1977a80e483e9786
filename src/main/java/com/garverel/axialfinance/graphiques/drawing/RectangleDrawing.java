/*
 * Draws a rectangle spanned by two anchor points, lightly filled unless PlatformInfo.isDayByDay()
 * is true, and tags it with an alert label when the object's alert is active. draw maps both
 * anchors to screen pixels, draws, then stores those same Point objects in the panel's
 * object-point map keyed by the object.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class RectangleDrawing extends Drawing {
    public RectangleDrawing(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart) {
        super(graphics, graphique, chart);
    }

    @Override
    public void draw() {
        List<PointObjet> points = graphique.getPoints();

        // Anything but exactly two points draws nothing and leaves the map untouched.
        if (points.size() != 2) {
            return;
        }

        List<Point> pts = new ArrayList();

        PointObjet pt1 = points.get(0);
        PointObjet pt2 = points.get(1);

        int k1 = PointMapper.toScreenX(chart, pt1, graphique.getPeriodicite());
        int j1 = (int) Math.round(chart.getRenderer().yToPrice(pt1.getYValue()));
        Point intPt1 = new Point(k1, j1);

        int k2 = PointMapper.toScreenX(chart, pt2, graphique.getPeriodicite());
        int j2 = (int) Math.round(chart.getRenderer().yToPrice(pt2.getYValue()));
        Point intPt2 = new Point(k2, j2);

        pts.add(intPt1);
        pts.add(intPt2);

        drawRectangle(intPt1, intPt2);

        chart.getObjectPoints().put(graphique, pts);
    }

    private void drawRectangle(Point start, Point end) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphique.getStyle().apply(graphics);

        // min and abs normalize the corners, so (300,50) and (100,150) give x 100, y 50, width
        // 200, height 100.
        double width = Math.abs(end.getX() - start.getX());
        double height = Math.abs(end.getY() - start.getY());

        Rectangle2D rect = new Rectangle2D.Double(
            Math.min(start.getX(), end.getX()),
            Math.min(start.getY(), end.getY()),
            width,
            height
        );

        graphics.draw(rect);

        if (!PlatformInfo.isDayByDay()) {
            // Fill at 10% opacity, then the composite goes back to opaque so later drawing is not
            // faded.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
            graphics.fill(rect);
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        }

        graphics.setStroke(new BasicStroke());

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // The label is centered on the top-left corner, with getAlertDaily() choosing its text and
        // color among the four types drawAlertLabel knows.
        if (graphique.isAlertActive()) {
            Point point = new Point((int) rect.getX(), (int) rect.getY());
            drawAlertLabel(point, graphique.getAlertDaily());
        }
    }
}
