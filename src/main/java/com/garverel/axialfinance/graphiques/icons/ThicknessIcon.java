/*
 * Paints a horizontal line of the given stroke thickness, clipped to the padded area and
 * optionally followed by a downward arrow. Antialiasing is used only for fractional thicknesses.
 */
package com.garverel.axialfinance.graphiques.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.UIManager;

public class ThicknessIcon extends AbstractLineIcon {

    private float thickness;

    public ThicknessIcon(float thickness, Color color, boolean arrow, int width, int height) {
        super(color, arrow);

        this.thickness = thickness;
        this.width = width;
        this.height = height;
    }
    @Override
    public void paintIcon(final Component c, Graphics g, int  x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        int padding = 2;
        int w = width - 2 * padding - (arrow ? arrowSize + padding : 0);

        g2.setColor(color);
        // The clip stops the butt-capped stroke from spilling past the line area; for width 50
        // with an arrow, w = 35 and the clip spans x 3 to 37.
        g2.setClip(new Rectangle(padding + 1, 0, w - 1, height));
        g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

        // Whole thicknesses such as 2.0 draw without antialiasing, while 1.5 turns it on.
        if (thickness != Math.floor(thickness)) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g2.draw(new Line2D.Double(padding, (double)height/2, padding + w, (double)height/2));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setClip(null);

        if (arrow) {
            // The arrow starts just after the line at x = w + 4, which is 39 for width 50.
            drawArrow(g2, w + 2 * padding, (height - arrowSize / 2) / 2, UIManager.getColor("Label.foreground"));
        }
        g2.dispose();
    }
}
