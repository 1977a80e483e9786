/*
 * Renders a Fibonacci-style study on a chart. draw first traces the object's basis points with
 * PolylineDrawer, then the object's type code picks one routine that adds horizontal, vertical,
 * diagonal or arc levels. All geometry is in pixels, built from the first two basis points (plus a
 * third for extensions) through PointMapper.toX and the renderer's toY. edgeX, drawClippedLine and
 * drawVerticalLevel bound lines by a band from topMargin down to the available height minus the
 * font margin. Level routines take ratios, colours and visibility from FibonacciLevels, while the
 * fan, speed and two-thirds routines use fixed ratios. Rendering hints are switched on and off
 * around each stroke or label rather than saved and restored.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.FibonacciLevel;
import com.garverel.axialfinance.graphiques.commons.FibonacciLevels;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class FibonacciDrawer extends Drawing {

    /**
     * Top pixel bound for diagonal, clipped and vertical lines; vertical level labels sit 2 pixels
     * above it.
     */
    private int topMargin = 30;

    private DecimalFormat ratioFormat = PriceFormats.getPercent();
    /**
     * Used only for arc labels: 0.382 formats as 38.2% and 0.5 as 50%.
     */
    private DecimalFormat percentFormat = new DecimalFormat("#.#%");

    public FibonacciDrawer(Graphics2D g2, ObjetGraphique objet, ChartPanel chart) {
        super(g2, objet, chart);
    }

    @Override
    public void draw() {
        graphics.setColor(graphique.getStyle().getColorMono());
        graphics.setFont(chart.getFont());

        new PolylineDrawer(graphics, graphique, chart).draw();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Level-based codes build a FibonacciLevels list first; two codes share drawRetracements.
        // The last three codes draw fixed ratios and need no list.
        if (graphique.isTypeFibonacci()) {
            FibonacciLevels levels = new FibonacciLevels(graphique);
            List<FibonacciLevel> levelsList = levels.getLevels();

            if (graphique.getType() == 21) {
                drawRetracements(levelsList);
            } else if (graphique.getType() == 24) {
                drawArcs(levelsList);
            } else if (graphique.getType() == 25) {
                drawSlopeLevels(levelsList);
            } else if (graphique.getType() == 26) {
                drawTimeLevels(levelsList);
            } else if (graphique.getType() == 22) {
                drawRetracements(levelsList);
            } else if (graphique.getType() == 23) {
                drawExtensions(levelsList);
            }
        } else if (graphique.getType() == 27) {
            drawFanRatios();
        } else if (graphique.getType() == 28) {
            drawSpeedLines();
        } else if (graphique.getType() == 29) {
            drawTwoThirdsLines();
        }
    }

    private void drawRetracements(List<FibonacciLevel> levelsList) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        // Bottom pixel bound; a level whose y falls below it is skipped.
        int maxY = chart.getAvailableHeight() - chart.getFontMargin();

        // Both basis points are needed because yAtRatio and the label read points 0 and 1.
        if (graphique.getPoints().size() > 1) {
            PointObjet p1 = graphique.getPoint(1);
            int x1 = PointMapper.toX(chart,
                    p1, graphique.getPeriodicite());

            Iterator<FibonacciLevel> i = levelsList.iterator();

            while (i.hasNext()) {
                FibonacciLevel level = i.next();
                // With pixel y 100 for point 0 and 300 for point 1, ratio 0.382 gives 300 -
                // 0.382*200 = 223.6, rounded to 224.
                int y = yAtRatio(level.getRatio());

                if (y <= maxY) {
                    graphics.setColor(level.getColor());

                    // A selected level is drawn only when visible; an unselected level is drawn
                    // whatever its visibility flag says.
                    if (level.isSelected()) {
                        if (level.isVisible()) {
                            // Each line starts at point 1's x and runs to the graph's last pixel
                            // column.
                            graphics.drawLine(x1, y,
                                    chart.getGraphWidth() - 1, y);
                            drawRetracementLabel(
                                    graphique.getPoint(0),
                                    graphique.getPoint(1),
                                    level.getRatio(), y);
                        }
                    } else {
                        graphics.drawLine(x1, y, chart.getGraphWidth() - 1, y);
                        drawRetracementLabel(graphique.getPoint(0),
                                graphique.getPoint(1),
                                level.getRatio(), y);
                    }
                }
            }
        }
    }

    private void drawExtensions(List<FibonacciLevel> levelsList) {
        // Point 2 anchors the extension levels, so fewer than three basis points draws nothing.
        if (graphique.getPoints().size() < 3) {
            return;
        }

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);

        int minY = chart.getAvailableHeight() - chart.getFontMargin();


        PointObjet p2 = graphique.getPoint(2);
        int x2 = PointMapper.toX(chart, p2, graphique.getPeriodicite());
        int y2 = yPixel(p2);

        int h = (yPixelSpan());

        Iterator<FibonacciLevel> i = levelsList.iterator();

        while (i.hasNext()) {
            FibonacciLevel level = i.next();
            // Projects the signed pixel move from point 0 to point 1 onward from point 2. For
            // example, y0 300 and y1 200 give h = -100; with y2 250, ratio 1.618 gives 250 - 162 =
            // 88.
            int y = y2 + (int) Math.round(level.getRatio() * h);

            // Only the bottom bound is checked here, as in drawRetracements.
            if (y <= minY) {
                graphics.setColor(level.getColor());

                if (level.isSelected()) {
                    if (level.isVisible()) {
                        graphics.drawLine(x2, y, chart.getGraphWidth() - 1, y);
                        drawExtensionLabel(graphique.getPoint(0),
                                graphique.getPoint(1),
                                graphique.getPoint(2), level.getRatio(), y);
                    }
                } else {
                    graphics.drawLine(x2, y, chart.getGraphWidth() - 1, y);
                    drawExtensionLabel(graphique.getPoint(0),
                            graphique.getPoint(1),
                            graphique.getPoint(2), level.getRatio(), y);
                }
            }
        }
    }

    private void drawRetracementLabel(PointObjet p1, PointObjet p2, double ratio, int y) {
        graphics.setFont(chart.getFont());
        // Price runs from the second argument's price at ratio 0 to the first argument's at ratio
        // 1. With prices 10 and 20, ratio 0.382 gives 20 - 3.82 = 16.18.
        double price = p2.getYValue() - ratio * (p2.getYValue() - p1.getYValue());

        String label = ratioFormat.format(ratio) + " (" +
                PriceFormats.formatForPrice(chart.getStock(), price).format(price) + ")";

        // Text antialiasing follows WindowPlacement's hint only while the label is drawn, then it
        // is forced off.
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                WindowPlacement.getTextAntialiasingHint());
        TextLayout tl = new TextLayout(label,
                graphics.getFont(), graphics.getFontRenderContext());
        int width = (int) tl.getBounds().getWidth();

        // Right-aligned 5 pixels in from the graph's right edge, with the baseline 2 pixels above
        // the level line.
        tl.draw(graphics, chart.getGraphWidth() - width - 5, y - 2);

        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    private void drawExtensionLabel(PointObjet p1, PointObjet p2, PointObjet p3,
                                     double ratio, int y) {
        graphics.setFont(chart.getFont());
        // Point 2's price plus ratio times the price move from point 0 to point 1. Prices 10, 12
        // and 11 with ratio 1.618 give 11 + 3.236 = 14.236.
        double price = p3.getYValue() + ratio * (p2.getYValue() - p1.getYValue());

        String label = ratioFormat.format(ratio) + " (" +
                PriceFormats.formatForPrice(chart.getStock(), price).format(price) + ")";

        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                WindowPlacement.getTextAntialiasingHint());
        TextLayout tl = new TextLayout(label,
                graphics.getFont(), graphics.getFontRenderContext());
        int width = (int) tl.getBounds().getWidth();

        tl.draw(graphics, chart.getGraphWidth() - width - 5, y - 2);

        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    private void drawArcs(List<FibonacciLevel> levelsList) {
        PointObjet p0 = graphique.getPoint(0);
        PointObjet p1 = graphique.getPoint(1);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        int x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());

        // Arcs are drawn only when point 1 lies to the right of point 0; otherwise nothing is
        // drawn.
        if (x1 > x0) {
            graphics.setFont(chart.getFont());
            // Pixel distance between the two points, truncated: dx 30 and dy 40 give 50. Each arc
            // uses this times its ratio, also truncated.
            int radius = (int) Math.sqrt(Math.pow(yPixel(p1) - yPixel(p0), 2) + Math.pow(x1 - x0, 2));
            // Arc2D angles run counterclockwise from 3 o'clock as seen on screen. Start 0 with
            // extent 180 is the upper half and start 180 the lower half, so arcs open downward
            // when point 0 sits lower on screen than point 1.
            int angle = (yPixel(p0) > yPixel(p1)) ? 180 : 0;
            // Labels sit 4 pixels above point 1's y, and move down one line height when point 0 is
            // higher on screen.
            int labelOffset = (yPixel(p0) < yPixel(p1)) ? graphics.getFontMetrics().getHeight() : 0;
            int labelY = yPixel(p1) - 4;
            labelY += labelOffset;

            for (int i = 0; i < levelsList.size(); i++) {
                FibonacciLevel level = levelsList.get(i);
                int r = (int) (radius * level.getRatio());
                graphics.setColor(level.getColor());
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                if (level.isVisible()) {
                    // Every arc is centred on point 1.
                    graphics.draw(new Arc2D.Double(x1 - r, yPixel(p1) - r, 2 * r, 2 * r, angle, 180, Arc2D.OPEN));
                }
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);

                graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        WindowPlacement.getTextAntialiasingHint());
                double labelWidth = new TextLayout(percentFormat.format(level.getRatio()),
                        graphics.getFont(), graphics.getFontRenderContext()).getBounds().getWidth();
                // Labels are drawn at x1 + r - offset. The fraction falls from 1 for the first
                // level to 0 for the last, squeezed to 0.85 through 0.15 of the label width: with
                // three levels it is 0.85, 0.5 and 0.15. A single level would divide by zero, so
                // it uses 0.5.
                float divisor = levelsList.size() - 1;
                float offset = (divisor == 0)
                        ? 0.5f
                        : (divisor - i) / divisor;
                offset = (float) ((0.5f + (offset - .5f) * 0.7f) * labelWidth);
                if (level.isVisible()) {
                    graphics.drawString(percentFormat.format(level.getRatio()), x1 + r - offset, labelY);
                }
                graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            }

        }
    }

    private void drawSlopeLevels(List<FibonacciLevel> levelsList) {
        PointObjet p0 = graphique.getPoint(0);
        PointObjet p1 = graphique.getPoint(1);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        int x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());

        if (x1 > x0) {
            // Signed pixel slope from point 0 to point 1, with screen y growing downward. Each
            // visible level multiplies it by its ratio in drawDiagonalLevel.
            double slope = (double) (yPixel(p1) - yPixel(p0)) /
                    (double) (x1 - x0);

            Iterator<FibonacciLevel> i = levelsList.iterator();
            while (i.hasNext()) {
                FibonacciLevel level = i.next();
                double levelSlope = level.getRatio();
                graphics.setColor(level.getColor());
                if (level.isVisible()) {
                    drawDiagonalLevel(slope, levelSlope,
                            ratioFormat.format(level.getRatio()));
                }
            }
        }
    }

    private void drawTimeLevels(List<FibonacciLevel> levelsList) {
        PointObjet p0 = graphique.getPoint(0);
        PointObjet p1 = graphique.getPoint(1);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        int x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());

        if (x1 > x0) {
            for (int i = 0; i < levelsList.size(); i++) {
                FibonacciLevel level = levelsList.get(i);

                // Only the second level gets a 2-pixel stroke and the others get 1 pixel. The last
                // stroke set is still on graphics after the method returns.
                if (i == 0) {
                    graphics.setStroke(new BasicStroke());
                } else if (i == 1) {
                    graphics.setStroke(new BasicStroke(2));
                } else if (i > 1) {
                    graphics.setStroke(new BasicStroke(1));
                }

                graphics.setColor(level.getColor());
                double ratio = level.getRatio();

                if (level.isVisible()) {
                    // drawVerticalLevel maps the ratio along the x span: x0 100, x1 160 and ratio
                    // 1.618 give x 197.
                    drawVerticalLevel(ratio,
                            PriceFormats.getOneDecimalOptional().format(level.getRatio()));
                }
            }
        }
    }

    private void drawFanRatios() {
        PointObjet p0 = graphique.getPoint(0);
        PointObjet p1 = graphique.getPoint(1);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        int x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());

        // Fan lines need point 1 to the right of point 0 so the base slope has a positive run.
        if (x1 > x0) {
            double slope = (double) (yPixel(p1) - yPixel(p0)) /
                    (double) (x1 - x0);

            // Every line starts at point 0. Multipliers above 1 steepen the base pixel slope and
            // those below 1 flatten it.
            drawDiagonalLevel(slope, 1, "1x1");
            drawDiagonalLevel(slope, 2, "1x2");
            drawDiagonalLevel(slope, 3, "1x3");
            drawDiagonalLevel(slope, 4, "1x4");
            drawDiagonalLevel(slope, 8, "1x8");
            drawDiagonalLevel(slope, .5, "2x1");
            drawDiagonalLevel(slope, .333, "3x1");
            drawDiagonalLevel(slope, .25, "4x1");
            drawDiagonalLevel(slope, .125, "8x1");
        }
    }

    private void drawSpeedLines() {
        PointObjet p0 = graphique.getPoint(0);
        PointObjet p1 = graphique.getPoint(1);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        int x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());

        if (x1 > x0) {
            double slope = (double) (yPixel(p1) - yPixel(p0)) /
                    (double) (x1 - x0);
            // Start heights are spaced by twice the vertical pixel gap between the points, so a
            // gap of 20 gives 40. Running i from -30 to 30 gives 61 heights, each drawn with the
            // slope and its mirror: 122 lines, each clipped by drawClippedLine.
            int yd = (Math.abs(yPixel(p1) - yPixel(p0))) * 2;
            int recycle = 30;

            for (int i = -recycle; i <= recycle; i++) {
                // descending
                drawClippedLine(x0,
                        yPixel(p0) + i * yd, slope);

                // rising
                drawClippedLine(x0,
                        yPixel(p0) + i * yd, -slope);
            }
        }
    }

    private void drawTwoThirdsLines() {
        PointObjet p0 = graphique.getPoint(0);
        PointObjet p1 = graphique.getPoint(1);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        int x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());

        if (x1 > x0) {
            // Both lines start at point 0 with the base pixel slope scaled by 2/3 and 1/3.
            double slope = (double) (yPixel(p1) - yPixel(p0)) /
                    (double) (x1 - x0);

            // 2/3 level
            drawDiagonalLevel(slope,
                    .6666666666666666, "2/3");

            // 1/3 level
            drawDiagonalLevel(slope,
                    .3333333333333333, "1/3");
        }
    }

    private int yPixelSpan() {
        PointObjet p0 = graphique.getPoint(0);
        int y0 = (int) Math.round(chart.getRenderer().toY(p0.getYValue()));
        PointObjet p1 = graphique.getPoint(1);
        int y1 = (int) Math.round(chart.getRenderer().toY(p1.getYValue()));
        // Signed result: it is negative when point 1 is drawn higher on screen than point 0.
        return y1 - y0;
    }

    private double xAtRatio(double ratio) {
        /* returns the x pixel represented by the given ratio of the
         * two basis points
         */
        PointObjet p0 = graphique.getPoint(0);
        double x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        PointObjet p1 = graphique.getPoint(1);
        double x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());
        // Ratio 0 gives point 1's x and ratio 1 gives point 0's x, so x0 100, x1 200 and ratio
        // 0.25 give 175.
        return x1 - ratio * (x1 - x0);
    }

    private int yAtRatio(double ratio) {
        /* returns the y pixel represented by the given ratio of the
         * two basis points
         */
        PointObjet p0 = graphique.getPoint(0);
        double x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        double y0 = yPixel(p0);
        PointObjet p1 = graphique.getPoint(1);
        double x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());
        double y1 = yPixel(p1);

        // When both points share a pixel column the slope is undefined, so y is interpolated
        // directly. Otherwise the line through both points is evaluated at xAtRatio, which gives
        // the same interpolation.
        if (x1 != x0) {
            double m = (y1 - y0) / (x1 - x0);
            double b = y0 - m * x0;
            return (int) Math.round(m * xAtRatio(ratio) + b);
        } else {
            return (int) Math.round(y1 - ratio * (y1 - y0));
        }
    }

    private int yPixel(PointObjet p) {
        return (int) Math.round(chart.getRenderer().toY(p.getYValue()));
    }

    private double yAtSlope(double slope) {
        /** return the y coordinate represented by slope, starting from
         *  the first basis point
         */
        PointObjet p0 = graphique.getPoint(0);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        double b = yPixel(p0) - slope * x0;
        // Evaluates the line from point 0 at the x chosen by edgeX, so the result is the line's
        // end inside the band.
        return slope * edgeX(slope) + b;
    }

    private double edgeX(double slope) {
        /** return the x coordinate where slope hits the graph edge,
         *  starting from the first basis point
         */
        PointObjet p0 = graphique.getPoint(0);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        double b = yPixel(p0) - slope * x0;
        double xEdge;

        // Tests the line's y at the last pixel column. Inside the band, the end is the right edge;
        // at or below the bottom, or at or above topMargin, it is where the line meets that bound.
        // For example, point 0 at (100, 200) with slope 0.5, width 600 and bottom 400 gives y
        // 449.5, so xEdge = (400 - 150) / 0.5 = 500.
        double y = slope * (chart.getGraphWidth() - 1) + b;
        if (y < chart.getAvailableHeight() - chart.getFontMargin() && y > topMargin) {
            xEdge = chart.getGraphWidth() - 1;
        } else if (y >= chart.getAvailableHeight() - chart.getFontMargin()) {
            xEdge = (chart.getAvailableHeight() - chart.getFontMargin() - b) / slope;
        } else if (y <= topMargin) {
            xEdge = (topMargin - b) / slope;
        } else {
            xEdge = 0;
        }

        return xEdge;
    }


    private void drawVerticalLevel(double ratio,
                                   String label) {
        PointObjet p0 = graphique.getPoint(0);
        PointObjet p1 = graphique.getPoint(1);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());
        int x1 = PointMapper.toX(chart, p1, graphique.getPeriodicite());

        // Truncated toward zero, so a ratio of 0 lands on point 0's column and 1 on point 1's
        // column.
        int x = (int) (x0 + (x1 - x0) * ratio);

        // Each vertical line spans the whole band, from the bottom bound up to topMargin.
        graphics.drawLine(x, chart.getAvailableHeight() - chart.getFontMargin(),
                x, topMargin);

        graphics.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                WindowPlacement.getTextAntialiasingHint());
        TextLayout tl = new TextLayout(label,
                graphics.getFont(), graphics.getFontRenderContext());
        double labelWidth = tl.getBounds().getWidth();
        // The label is centred on the unrounded x position.
        tl.draw(graphics, (float)(x0 + (x1 - x0) * ratio - labelWidth / 2),
                topMargin - 2);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    private void drawDiagonalLevel(double originSlope, double levelSlope,
                                   String label) {
        PointObjet p0 = graphique.getPoint(0);
        PointObjet p1 = graphique.getPoint(1);
        int y0 = yPixel(p0);
        int x0 = PointMapper.toX(chart, p0, graphique.getPeriodicite());

        // Level slope is the base slope times the multiplier; the line runs from point 0 to the
        // band edge found by edgeX.
        int xEnd = (int) edgeX(originSlope * levelSlope);
        double yEnd = yAtSlope(originSlope * levelSlope);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.drawLine(x0, y0, xEnd, (int) yEnd);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        // Labels are drawn only when point 0's x lies inside the graph and at least two font sizes
        // left of the right edge.
        if (x0 > 0 && x0 < chart.getGraphWidth() - 2 * graphics.getFont().getSize()) {
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    WindowPlacement.getTextAntialiasingHint());
            TextLayout tl = null;
            double labelWidth = 0;

            try {
                tl = new TextLayout(label,
                        graphics.getFont(), graphics.getFontRenderContext());
                labelWidth = tl.getBounds().getWidth();
            } catch (Exception e) {
            }

            // When point 0 is lower on screen than point 1, a label ending inside the graph is
            // centred on the line's end. Otherwise it starts 2 pixels to the right of the end.
            if (yPixel(p0) > yPixel(p1)) {
                // label above
                if (xEnd < chart.getGraphWidth() - 1) {
                    tl.draw(graphics, xEnd - (int) labelWidth / 2,
                            (float) (yEnd - 2));
                } else {
                    // A line that reaches the right edge gets its label right-aligned 5 pixels in
                    // from that edge.
                    tl.draw(graphics,
                            chart.getGraphWidth() - (int) labelWidth - 5,
                            (float) (yEnd - 2));
                }
            } else {
                // label below
                if (xEnd < chart.getGraphWidth() - 1) {
                    tl.draw(graphics, xEnd + 2,
                            (float) (yEnd - 2));
                } else {
                    // In this case the label is placed 14 pixels below the end instead of 2 pixels
                    // above it.
                    tl.draw(graphics,
                            chart.getGraphWidth() - (int) labelWidth - 5,
                            (float) (yEnd + 14));
                }
            }

            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
    }

    private void drawClippedLine(int x, int y, double slope) {
        /** draw a line starting at x,y with slope but stop at graph
         *  edges.
         */
        double b = y - slope * x;
        int maxY = chart.getAvailableHeight() - chart.getFontMargin();
        int minY = topMargin;

        // A start outside the band slides along the line to where it crosses the bound it passed,
        // keeping the same intercept b.
        if (y > maxY) {
            y = maxY;
            x = (int) Math.round((y - b) / slope);
        } else if (y < minY) {
            y = minY;
            x = (int) Math.round((y - b) / slope);
        }

        int xEnd = 0;

        // The end is chosen the same way as in edgeX. xEnd stays 0 only if none of the tests
        // holds.
        double yEnd = slope * (chart.getGraphWidth() - 1) + b;
        if (yEnd < chart.getAvailableHeight() - chart.getFontMargin() &&
                yEnd > topMargin) {
            xEnd = chart.getGraphWidth() - 1;
        } else if (yEnd >= chart.getAvailableHeight() -
                chart.getFontMargin()) {
            xEnd = (int) Math.round(
                    (chart.getAvailableHeight() - chart.getFontMargin() - b) /
                    slope);
        } else if (yEnd <= topMargin) {
            xEnd = (int) Math.round((topMargin - b) / slope);
        }

        // The end's y is recomputed from xEnd, so it lands on the bound the line reaches.
        graphics.drawLine(x, y, xEnd, (int) (slope * xEnd + b));
    }
}
