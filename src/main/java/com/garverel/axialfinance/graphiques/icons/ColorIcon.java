/*
 * Paints a filled color swatch followed by an arrow, drawing on a copy of the Graphics that is
 * disposed afterward.
 */
package com.garverel.axialfinance.graphiques.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

public class ColorIcon extends AbstractLineIcon {

    public ColorIcon(Color color, int width, int height) {
        super(color, false);
        // Replaces the color chosen by the superclass's contrast check, so the swatch always shows
        // the exact color passed in.
        this.color = color;
        this.width = width;
        this.height = height;
    }

    @Override
    public void paintIcon(final Component c, Graphics g, int  x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();


        g2.setColor(color);
        // For a 27x18 icon the box is 14x14 at (2,2), ending before the arrow drawn at x = 17.
        Rectangle2D.Double box = new Rectangle2D.Double(2, 2, width - 13, height - 4);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.fill(box);

        drawArrow(g2, width - 10, height - 11, UIManager.getColor("Label.foreground"));
        g2.dispose();
    }
}
