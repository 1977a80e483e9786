/*
 * Draws an Andrews pitchfork from one to three chart anchors mapped to pixels: one anchor gives a
 * cross, two give a joined segment, and three give the full figure. With three anchors, draw links
 * them and runs a dashed median line from the midpoint of the first pair through the midpoint of
 * the second pair. It then draws the two parallels, the optional level lines and the labels.
 * drawExtension must run before drawParallels and drawLevels because it sets offsetX and offsetY,
 * the vector those lines reuse. The pixel anchors end up in the chart's object point map.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class AndrewsPitchfork2 extends Drawing {

    /**
     * Pixel vector from the median line's second midpoint to its extended end; drawExtension
     * writes it, and it is added to each parallel and level start point.
     */
    private double offsetX;
    private double offsetY;

    public AndrewsPitchfork2(Graphics2D g, ObjetGraphique object, ChartPanel chart) {
        super(g, object, chart);
    }

    @Override
    public void draw() {
        // Skips drawing when the chart and the object disagree, one being daily and the other
        // intraday; any other pairing of periodicities goes on.
        if (((chart.getPeriodicite().isDaily() && graphique.getPeriodicite().isIntraday()) || (chart.getPeriodicite().isIntraday() && graphique.getPeriodicite().isDaily()))) {
            return;
        }

        List<PointObjet> points = graphique.getPoints();
        // Only one to three anchors are handled; any other count draws nothing and leaves the
        // chart's point map untouched.
        if (!(points.size() == 1 || points.size() == 2 || points.size() == 3)) {
            return;
        }

        graphics.setColor(graphique.getStyle().getColorMono());
        // Pixel anchors are collected in order and stored under this object at the end of draw.
        List<Point> kol = new ArrayList<>();

        if (points.size() == 1) {
            // Le premier point
            Point p = toPoint(points.get(0));
            drawCross(p);
            kol.add(p);
        } else if (points.size() == 2) {
            // Le premier point
            Point p1 = toPoint(points.get(0));
            drawCross(p1);
            kol.add(p1);

            // Le deuxième point
            Point p2 = toPoint(points.get(1));
            drawCross(p2);
            kol.add(p2);

            // Le segment entre p1 et p2
            drawLine(p1, p2);
        } else if (points.size() == 3) {
            // Le premier point
            Point p1 = toPoint(points.get(0));
            kol.add(p1);

            // Le deuxième point
            Point p2 = toPoint(points.get(1));
            kol.add(p2);

            // Le segment entre p1 et p2
            drawLine(p1, p2);

            // Le troisième point
            Point p3 = toPoint(points.get(2));
            kol.add(p3);
            // The crosses come after drawLine here, so they use the default stroke that drawLine
            // restored.
            drawCrosses(p1, p2, p3);


            // p4 and p5 are the midpoints of the first and second anchor pairs; the median line
            // starts at p4 and passes through p5.
            Point p4 = midpoint(p1, p2);
            Point p5 = midpoint(p2, p3);

            // Le segment entre p2 et p3
            drawLine(p2, p3);

            // Le segment de prolongation
            drawExtension(p4, p5);

            // Les 2 segments parallèles
            drawParallels(p2, p3);

            // Les lignes pour chaque niveau
            int numLevels = PreferencesStore.getInstance().getDataConfiguration().getInt("param1andrews", 2);
            // param1andrews sets how many pairs of level lines to draw, defaulting to 2; zero or a
            // negative value draws none.
            for (int i = 1; i <= numLevels; i++) {
                drawLevels(p2, p3, i);
            }

            // Les libellés des lignes parallèles
            if (PreferencesStore.getInstance().getDataConfiguration().getBoolean("param3andrews", true)) {
                // Labels are drawn unless param3andrews is set to false.
                drawLabels(p2, p3);
            }
        }

        // Replaces any earlier anchor list for this object, so the map holds the pixel positions
        // from the latest paint.
        chart.getObjectPoints().put(graphique, kol);
    }

    /**
     * Transformation d'un PointObjet en Point en pixels du graphique.
     */
    private Point toPoint(PointObjet p) {
        // The y value is rounded to the nearest pixel through the renderer's value scale, while x
        // is mapped with the object's own periodicity, not the chart's.
        int x = PointMapper.toPixelX(chart, p, graphique.getPeriodicite());
        int y = (int) Math.round(chart.getRenderer().valueToY(p.getYValue()));
        return new Point(x, y);
    }

    private void drawLine(Point p1, Point p2) {
        // Antialiasing and the style thickness apply to this segment only; afterwards the stroke
        // reverts to a default BasicStroke and antialiasing is set off.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setStroke(new BasicStroke(graphique.getStyle().getThickness()));
        Line2D g2 = new Line2D.Double(p1, p2);
        graphics.draw(g2);
        graphics.setStroke(new BasicStroke());
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    private void drawExtension(Point p1, Point p2) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setStroke(new BasicStroke(
                graphique.getStyle().getThickness(),
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                10,
                LineStyle.DASH2,
                0));

        // n is param2andrews plus one, the median line's length as a multiple of the p1-to-p2
        // distance; values of 1 or less become 2. Example: p1=(0,0) and p2=(10,5) with the default
        // 0 give n=2 and an end at (20,10).
        double n = PreferencesStore.getInstance().getDataConfiguration().getDouble("param2andrews", 0) + 1;
        if (n <= 1) {
            n = 2;
        }
        int v1 = (int) Math.round(p1.getX() + n * (p2.getX() - p1.getX()));
        int v2 = (int) Math.round(p1.getY() + n * (p2.getY() - p1.getY()));
        Line2D g2 = new Line2D.Double(p1, new Point(v1, v2));

        graphics.draw(g2);

        // The offset is the end point minus p2; in the example it is (10,5), so the parallels
        // reach as far past their anchors as the median line reaches past p2.
        offsetX = v1 - p2.getX();
        offsetY = v2 - p2.getY();

        graphics.setStroke(new BasicStroke());
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * From each of the last two anchors, draws a line parallel to the median line using the offset
     * left by drawExtension; if called first, both lines would use a stale or zero offset.
     */
    private void drawParallels(Point p1, Point p2) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setStroke(new BasicStroke(
                graphique.getStyle().getThickness()));

        // Parallèle 1
        int v1 = (int) Math.round(p1.getX() + offsetX);
        int v2 = (int) Math.round(p1.getY() + offsetY);
        Line2D g1 = new Line2D.Double(p1, new Point(v1, v2));
        graphics.draw(g1);

        // Parallèle 2
        v1 = (int) Math.round(p2.getX() + offsetX);
        v2 = (int) Math.round(p2.getY() + offsetY);
        Line2D g2 = new Line2D.Double(p2, new Point(v1, v2));
        graphics.draw(g2);

        graphics.setStroke(new BasicStroke());
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Level i starts beyond p2 at p2 plus i times half of the p1-to-p2 vector, and symmetrically
     * beyond p1; each level runs along the same offset vector as the parallels. Example:
     * p1=(100,50), p2=(100,150) and i=1 give starts at (100,200) and (100,0).
     */
    private void drawLevels(Point p1, Point p2, int i) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setStroke(new BasicStroke(
                graphique.getStyle().getThickness(),
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                10,
                LineStyle.DASH3,
                0));
        // Niveaux optionnels
        int v1 = (int) Math.round(p2.getX() + i * (p2.getX() - p1.getX()) / 2);
        int v2 = (int) Math.round(p2.getY() + i * (p2.getY() - p1.getY()) / 2);
        Point n1 = new Point(v1, v2);
        // The end point is truncated while the start is rounded, so the two can drift by up to a
        // pixel from the exact offset.
        Point p = new Point((int) (v1 + offsetX), (int) (v2 + offsetY));
        Line2D g2 = new Line2D.Double(n1, p);
        graphics.draw(g2);

        v1 = (int) Math.round(p1.getX() + i * (p1.getX() - p2.getX()) / 2);
        v2 = (int) Math.round(p1.getY() + i * (p1.getY() - p2.getY()) / 2);
        n1 = new Point(v1, v2);
        p = new Point((int) (v1 + offsetX), (int) (v2 + offsetY));
        g2 = new Line2D.Double(n1, p);
        graphics.draw(g2);

        graphics.setStroke(new BasicStroke());
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    private void drawCrosses(Point a, Point b, Point c) {
        drawCross(a);
        drawCross(b);
        drawCross(c);
    }

    /**
     * Two diagonals 10 pixels across, centred on p, drawn with whatever stroke and antialiasing
     * the graphics currently hold.
     */
    private void drawCross(Point p) {
        double x = p.getX();
        double y = p.getY();
        Line2D line = new Line2D.Double();
        line.setLine(x - 5, y - 5, x + 5, y + 5);
        graphics.draw(line);
        line.setLine(x - 5, y + 5, x + 5, y - 5);
        graphics.draw(line);
    }

    private void drawLabels(Point p1, Point p2) {
        // Police du graphique
        graphics.setFont(chart.getFont());
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Pixel y grows downward, so any label whose y is at or past this limit is skipped to keep
        // it off the bottom margin.
        int bottomLimit = chart.getAvailableHeight() - chart.getFontMargin();

        // ml
        Point n1 = midpoint(p1, p2);
        // ML marks the midpoint of the last two anchors, where the median line passes; each label
        // is right-aligned 5 pixels left of its point and set 5 pixels lower.
        TextLayout l = new TextLayout("ML", graphics.getFont(), graphics.getFontRenderContext());
        if (n1.getY() < bottomLimit) {
            l.draw(graphics, (float) (n1.getX() - l.getBounds().getWidth() - 5), (float) (n1.getY() + 5));
        }

        // mlh
        l = new TextLayout("MLH", graphics.getFont(), graphics.getFontRenderContext());
        if (p1.getY() < bottomLimit) {
            l.draw(graphics, (float) (p1.getX() - l.getBounds().getWidth() - 5), (float) (p1.getY() + 5));
        }

        // mlh
        l = new TextLayout("MLH", graphics.getFont(), graphics.getFontRenderContext());
        if (p2.getY() < bottomLimit) {
            l.draw(graphics, (float) (p2.getX() - l.getBounds().getWidth() - 5), (float) (p2.getY() + 5));
        }

        // rlx
        int numLevels = PreferencesStore.getInstance().getDataConfiguration().getInt("param1andrews", 2);
        for (int i = 1; i <= numLevels; i++) {
            l = new TextLayout("RL n°" + i, graphics.getFont(), graphics.getFontRenderContext());
            // Uses the same start points as drawLevels, so each RL label sits at the start of its
            // level line on both sides.
            int v1 = (int) Math.round(p2.getX() + i * (p2.getX() - p1.getX()) / 2);
            int v2 = (int) Math.round(p2.getY() + i * (p2.getY() - p1.getY()) / 2);
            if (v2 < bottomLimit) {
                l.draw(graphics, (float) (v1 - l.getBounds().getWidth() - 5), v2 + 5);
            }

            v1 = (int) Math.round(p1.getX() + i * (p1.getX() - p2.getX()) / 2);
            v2 = (int) Math.round(p1.getY() + i * (p1.getY() - p2.getY()) / 2);
            if (v2 < bottomLimit) {
                l.draw(graphics, (float) (v1 - l.getBounds().getWidth() - 5), v2 + 5);
            }
        }

        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /**
     * Rounds the average of each coordinate, so (3,0) and (4,0) give (4,0) because 3.5 rounds up.
     */
    private Point midpoint(Point p1, Point p2) {
        int xMid = (int) Math.round((p1.getX() + p2.getX()) / 2);
        int yMid = (int) Math.round((p1.getY() + p2.getY()) / 2);
        return new Point(xMid, yMid);
    }
}
