/*
 * Paints a one-pixel horizontal line with the given dash pattern across the icon, optionally
 * followed by a downward arrow at the right edge.
 */
package com.garverel.axialfinance.graphiques.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.UIManager;

public class DashIcon extends AbstractLineIcon {
    private float[] dashes;

    public DashIcon(float[] dashes, Color color, boolean arrow, int width, int height) {
        super(color, arrow);
        this.dashes = dashes;
        this.width = width;
        this.height = height;
    }

    @Override
    public void paintIcon(final Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        int padding = 2;
        // The line length is the width less padding on both sides and, with an arrow, arrowSize
        // plus one more padding; for width 50 with an arrow that is 50 - 4 - 11 = 35.
        int w = width - 2 * padding - (arrow ? arrowSize + padding : 0);

        g2.setColor(color);
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashes, 0.0f));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2.draw(new Line2D.Double(padding, (double)height/2, padding + w, (double)height/2));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        if (arrow) {
            // The arrow's top is at (height - arrowSize/2)/2 in integer math; for height 18 that
            // is (18 - 4)/2 = 7, so the 4.5-pixel-tall triangle sits around the line at y = 9.
            drawArrow(g2, width - arrowSize - 2, (height - arrowSize / 2) / 2, UIManager.getColor("Label.foreground"));
        }
        g2.dispose();
    }
}
