/*
 * Draws a box between two anchor points, with a four-by-four grid and a set of lines built on its
 * edge midpoints. draw maps both anchors to screen pixels, passes them to drawGridBox, then stores
 * copies in the panel's object-point map keyed by this object. drawGridBox normalizes the corners,
 * so the anchors may come in any order, then paints the outline, an optional light fill, the faint
 * grid and the midpoint lines.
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
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class GridBoxDrawing extends Drawing {
    public GridBoxDrawing(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart) {
        super(graphics, graphique, chart);
    }

    @Override
    public void draw() {
        List<PointObjet> points = graphique.getPoints();

        // Any point count other than two draws nothing and leaves the object-point map as it was.
        if (points.size() != 2) {
            return;
        }

        List<Point> pts = new ArrayList();

        PointObjet pt1 = points.get(0);
        PointObjet pt2 = points.get(1);

        int k1 = PointMapper.toScreenX(chart, pt1, graphique.getPeriodicite());
        // The renderer's yToPrice result, rounded, serves as the screen row beside the PointMapper
        // x.
        int j1 = (int) Math.round(chart.getRenderer().yToPrice(pt1.getYValue()));
        Point intPt1 = new Point(k1, j1);

        int k2 = PointMapper.toScreenX(chart, pt2, graphique.getPeriodicite());
        int j2 = (int) Math.round(chart.getRenderer().yToPrice(pt2.getYValue()));
        Point intPt2 = new Point(k2, j2);

        pts.add(new Point(k1, j1));
        pts.add(new Point(k2, j2));

        drawGridBox(intPt1, intPt2);

        chart.getObjectPoints().put(graphique, pts);
    }

    private void drawGridBox(Point start, Point end) {
        graphique.getStyle().apply(graphics);

        // min and abs give the same rectangle for a drag in any direction; (300,50) and (100,150)
        // give top-left (100,50), width 200, height 100.
        Point2D topLeft = new Point2D.Double(Math.min(start.getX(), end.getX()), Math.min(start.getY(), end.getY()));
        double width = Math.abs(end.getX() - start.getX());
        double height = Math.abs(end.getY() - start.getY());

        Rectangle2D.Double rect = new Rectangle2D.Double(topLeft.getX(), topLeft.getY(), width, height);

        graphics.draw(rect);

        // The 10% fill is skipped when PlatformInfo.isDayByDay() is true; the composite goes back
        // to opaque so later drawing is not faded.
        if (!PlatformInfo.isDayByDay()) {
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
            graphics.fill(rect);
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        }

        // A default stroke replaces the object's style, so grid lines are thin and solid; they are
        // drawn at half opacity.
        graphics.setStroke(new BasicStroke());

        double divisions = 4;
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

        // i runs from 1 to 3, placing lines at a quarter, half and three quarters of each side; a
        // width of 200 gives x offsets 50, 100 and 150, truncated to whole pixels.
        for (int i = 1; i <= divisions - 1; i++) {
            int x = (int) (topLeft.getX() + (width / divisions) * i);
            graphics.drawLine(x, (int) topLeft.getY(), x, (int) (topLeft.getY() + height));

            int y = (int) (topLeft.getY() + (height / divisions) * i);
            graphics.drawLine((int) topLeft.getX(), y, (int) (topLeft.getX() + width), y);
        }

        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Applied again because the grid step replaced the stroke.
        graphique.getStyle().apply(graphics);

        GeneralPath gp = new GeneralPath();
        gp.moveTo(topLeft.getX(), topLeft.getY() + height / 2);
        gp.lineTo(topLeft.getX() + width / 2, topLeft.getY());
        gp.lineTo(topLeft.getX() + width, topLeft.getY() + height / 2);
        gp.lineTo(topLeft.getX() + width / 2, topLeft.getY() + height);
        gp.closePath();
        graphics.draw(gp);

        // Both full diagonals, then lines from each left corner to the right edge midpoint and
        // from the left edge midpoint to each right corner; 2 * height / 4 is the vertical middle.
        graphics.drawLine((int) topLeft.getX(), (int) topLeft.getY(), (int) (topLeft.getX() + width), (int) (topLeft.getY() + height));
        graphics.drawLine((int) topLeft.getX(), (int) (topLeft.getY() + height), (int) (topLeft.getX() + width), (int) topLeft.getY());
        graphics.drawLine((int) topLeft.getX(), (int) topLeft.getY(), (int) (topLeft.getX() + width), (int) (topLeft.getY() + 2 * height / 4));
        graphics.drawLine((int) topLeft.getX(), (int) (topLeft.getY() + 2 * height / 4), (int) (topLeft.getX() + width), (int) topLeft.getY());

        graphics.drawLine((int) topLeft.getX(), (int) (topLeft.getY() + height), (int) (topLeft.getX() + width), (int) (topLeft.getY() + 2 * height / 4));
        graphics.drawLine((int) topLeft.getX(), (int) (topLeft.getY() + 2 * height / 4), (int) (topLeft.getX() + width), (int) (topLeft.getY() + height));

        // Lines joining each left corner, and then each right corner, to the middle of the
        // opposite horizontal edge.
        graphics.drawLine((int) topLeft.getX(), (int) topLeft.getY(), (int) (topLeft.getX() + width / 2), (int) (topLeft.getY() + height));
        graphics.drawLine((int) topLeft.getX(), (int) (topLeft.getY() + height), (int) (topLeft.getX() + width / 2), (int) topLeft.getY());

        graphics.drawLine((int) (topLeft.getX() + width / 2), (int) topLeft.getY(), (int) (topLeft.getX() + width), (int) (topLeft.getY() + height));
        graphics.drawLine((int) (topLeft.getX() + width), (int) topLeft.getY(), (int) (topLeft.getX() + width / 2), (int) (topLeft.getY() + height));

        // Leaves a default stroke and antialiasing off for whatever is painted next.
        graphics.setStroke(new BasicStroke());

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
