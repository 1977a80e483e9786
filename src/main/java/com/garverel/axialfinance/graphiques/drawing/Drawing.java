/*
 * Holds the graphics context, chart object and chart panel that subclasses render in draw(), plus
 * helpers they share. Subclasses set color, font, stroke and composite directly on the given
 * Graphics2D, so state they leave there carries over to whatever is painted next. drawSegment
 * strokes a line between two screen points. drawAlertLabel tags a screen point with a small filled
 * label, and hidePoints moves the points the panel has recorded for this object off the drawing
 * area.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class Drawing {
    protected final Graphics2D graphics;
    protected final ObjetGraphique graphique;
    protected final ChartPanel   chart;

    public Drawing(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart) {
        this.graphics = graphics;
        this.graphique = graphique;
        this.chart = chart;
    }

    public abstract void draw();

    protected void drawSegment(Point start, Point end) {
        Line2D.Double line2D = new Line2D.Double(start.getX(), start.getY(), end.getX(), end.getY());
        graphics.draw(line2D);
    }

    /**
     * Alert types 1 to 4 pick the text and fill color; any other value keeps a blank label on
     * black. Example: text bounds of 20 by 10 give halfWidth 10 and halfHeight 5, so the box spans
     * x-13 to x+11 and y-6 to y+6, and the text starts at x-10 on baseline y+5.
     */
    protected void drawAlertLabel(Point point, int alertType) {
        String label = " ";
        Color color = Color.BLACK;

        switch (alertType) {
            case 1:
                label = "SUP";
                color = GraphColorPalette.getTertiaryColor();
                break;

            case 2:
                label = "RES";
                color = GraphColorPalette.getSecondaryColor();
                break;

            case 3:
                label = "IN";
                color = GraphColorPalette.getTertiaryColor();
                break;

            case 4:
                label = "OUT";
                color = GraphColorPalette.getSecondaryColor();
                break;
        }

        graphics.setFont(this.chart.getFont());
        TextLayout textLayout = new TextLayout(label, this.graphics.getFont(), this.graphics.getFontRenderContext());
        int halfWidth = (int) Math.ceil(textLayout.getBounds().getWidth() / 2d);
        int halfHeight = (int) Math.ceil(textLayout.getBounds().getHeight() / 2d);

        graphics.setColor(color);
        graphics.fill(new Rectangle2D.Double(
            point.getX() - halfWidth - 3,
            point.getY() - halfHeight - 1,
            2*halfWidth + 4,
            2*halfHeight + 2
        ));

        graphics.setColor(Color.BLACK);
        graphics.draw(new Rectangle2D.Double(
            point.getX() - halfWidth - 3,
            point.getY() - halfHeight - 1,
            2*halfWidth + 4,
            2*halfHeight + 2
        ));

        graphics.setColor(Color.WHITE);
        textLayout.draw(graphics, (int) point.getX() - halfWidth, (int) point.getY() + halfHeight);
    }

    /**
     * Changes the recorded Point objects in place, setting each to (-20,-20), outside the drawing
     * area; nothing happens when the panel holds no entry for this object.
     */
    protected void hidePoints() {
        List<Point> pts = chart.getObjectPoints().get(graphique);
        if (pts != null) {
            for (Point pt : pts) {
                pt.setLocation(-20, -20);
            }
        }
    }
}
