/*
 * Renders a chart object's multi-line text label at its first point, optionally framed. Each
 * instance draws on its own copy of the caller's Graphics2D with a font built from the object's
 * font family, font style and style thickness, so release() must be called afterwards to dispose
 * that copy. The baseline row comes from the caller or from the first point's y value, while the
 * screen x is computed again from the first point on every call. draw paints the text and, for
 * alert value 1, a solid frame; drawSecondary adds a dashed frame; both frames take their size
 * from measure().
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class LabelDrawing {
    private ObjetGraphique graphique;
    private int            baseY;
    private Graphics2D     graphics;
    private ChartPanel     chart;

    /**
     * Starts from baseline 0, which stays in effect when the object has no points.
     */
    public LabelDrawing(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart) {
        this(graphics, graphique, chart, 0);
        if (graphique.getPoints().isEmpty()) {
            return;
        }

        PointObjet point = graphique.getPoint(0);
        baseY = (int) Math.round(chart.getRenderer().yToPrice(point.getYValue()));
    }

    public LabelDrawing(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart, int baseY) {
        this.graphique = graphique;
        // Drawing on a copy keeps the font, color and stroke changes made here off the caller's
        // context.
        this.graphics = (Graphics2D) graphics.create();
        this.chart = chart;
        this.baseY = baseY;

        // The style thickness doubles as the font point size, truncated to int.
        this.graphics.setFont(new Font(graphique.getFontFamily(), graphique.getFontStyle(), (int) graphique.getStyle().getThickness()));
    }

    private TextLayout[] layoutLines(Graphics2D graphics, ObjetGraphique objt) {
        // trim drops leading and trailing blank lines before the split; String.split returns at
        // least one element, so there is always at least one layout.
        String[] libs = objt.getLibelle().trim().split("\n");
        TextLayout[] tls = new TextLayout[libs.length];

        for (int i = 0; i < libs.length; i++) {
            String libelle = libs[i];
            // On remplace une ligne vide par un espace
            if (libelle.isEmpty())
                libelle = " ";
            // TextLayout rejects an empty string, which is why blank lines become a space.
            tls[i] = new TextLayout(libelle, graphics.getFont(), graphics.getFontRenderContext());
        }
        return tls;
    }

    /**
     * Returns the union of the line bounds, relative to the first line's baseline origin, with
     * line i shifted down by i times the font height; with a height of 15, the second line moves
     * by 15 and the third by 30. There is always one layout, so the result is never null.
     */
    public Rectangle2D measure() {
        TextLayout[] tl = layoutLines(graphics, graphique);
        Rectangle2D rect = null;
        for (int i = 0; i < tl.length; i++) {
            final TextLayout textLayout = tl[i];
            if (rect == null) {
                rect = textLayout.getBounds();
            } else {
                Rectangle2D rect2 = textLayout.getBounds();
                rect2.setRect(rect2.getX(), rect2.getY() + i * graphics.getFontMetrics().getHeight(), rect2.getWidth(), rect2.getHeight());
                rect.add(rect2);
            }
        }
        return rect;
    }

    public void draw() {
        drawPrimary();
        drawLabel();
    }

    /**
     * Paints the label object: its text, framed when it carries an alert.
     */
    public void drawOutline() {
        draw();
    }

    private boolean hasText() {
        // Text is drawn only when there is a first point and a non-empty label.
        return !graphique.getPoints().isEmpty() && graphique.getLibelle() != null && !graphique.getLibelle().isEmpty();
    }

    /**
     * Draws the text lines at the first point, and records that point for hit tests.
     */
    public void drawPrimary() {
        if (!hasText())
            return;
        graphics.setColor(graphique.getStyle().getColorMono());

        PointObjet pt = graphique.getPoint(0);
        int k = PointMapper.toScreenX(chart, pt, graphique.getPeriodicite());

        // Only the anchor (screen x, baseline) is recorded, replacing any earlier entry for this
        // object.
        List<Point> pts = new ArrayList();
        pts.add(new Point(k, baseY));
        chart.getObjectPoints().put(graphique, pts);

        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        TextLayout[] textLayouts = layoutLines(graphics, graphique);
        for (int i = 0; i < textLayouts.length; i++) {
            TextLayout textLayout = textLayouts[i];
            // Line i sits on baseline baseY + i times the font height, the same offsets measure()
            // uses.
            textLayout.draw(graphics, k, baseY + i * graphics.getFontMetrics().getHeight());
        }

        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /**
     * Draws the selected form of the label: the dashed frame around its text.
     */
    public void drawSecondary() {
        if (hasText()) {
            drawDashedFrame();
        }
    }

    public void drawLabel() {
        // Only alert value 1 adds the solid frame.
        if (hasText() && graphique.getAlertDaily() == 1) {
            drawHighlight();
        }
    }

    /**
     * Callers must ensure there is a first point and text, as drawSecondary does. Example: bounds
     * (0,-10,40,12) at x 100 and baseline 200 give the frame (98,188,44,16).
     */
    public void drawDashedFrame() {
        PointObjet pt = graphique.getPoint(0);
        int k = PointMapper.toScreenX(chart, pt, graphique.getPeriodicite());
        int r = baseY;

        Rectangle2D rect = measure();
        int PAD = 2;
        Rectangle2D.Double dashedFrame = new Rectangle2D.Double(k + rect.getX() - PAD, r + rect.getY() - PAD, rect.getWidth() + 2 * PAD,
            rect.getHeight() + 2 * PAD);
        graphics.setColor(graphique.getStyle().getColorMono());
        graphics.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, LineStyle.DASH2, 0));
        graphics.draw(dashedFrame);
        graphics.setStroke(new BasicStroke());
    }

    /**
     * Same placement as the dashed frame, padded by 4 and drawn with whatever stroke the context
     * currently holds.
     */
    private void drawHighlight() {
        PointObjet pt = graphique.getPoint(0);
        int k = PointMapper.toScreenX(chart, pt, graphique.getPeriodicite());
        int r = baseY;

        Rectangle2D rect = measure();
        int PAD = 4;
        Rectangle2D.Double dashedFrame = new Rectangle2D.Double(k + rect.getX() - PAD, r + rect.getY() - PAD, rect.getWidth() + 2 * PAD,
            rect.getHeight() + 2 * PAD);
        graphics.setColor(graphique.getStyle().getColorMono());
        graphics.draw(dashedFrame);
    }

    /**
     * Disposes the copy made in the constructor; the instance must not draw afterwards.
     */
    public void release() {
        graphics.dispose();
    }
}
