/*
 * Base for the small Swing icons that preview one aspect of a line style: it holds the icon size,
 * the drawing color and an arrow flag, and each subclass supplies paintIcon. The constructor keeps
 * the requested color only when ColorUtils reports contrast against a default button background,
 * and otherwise falls back to the default button foreground. drawArrow fills a small triangle,
 * which subclasses draw on icons built with the arrow flag.
 */
package com.garverel.axialfinance.graphiques.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.JButton;

import com.garverel.commun.ui.ColorUtils;

public abstract class AbstractLineIcon implements Icon {
    protected int width = 50;
    protected int height = 18;
    protected Color color;
    protected boolean arrow;
    protected int arrowSize = 9;

    public AbstractLineIcon(Color color, boolean arrow) {

        if (ColorUtils.hasContrast(color, new JButton().getBackground())) {
            this.color = color;
        } else {
            this.color = new JButton().getForeground();
        }
        this.arrow = arrow;
    }

    @Override
    public abstract void paintIcon(final Component c, Graphics g, int x, int y);

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    public Color getColor() {
        return color;
    }

    protected void drawArrow(Graphics2D g2, int x, int y, Color actColor) {
        g2.setColor(actColor);
        GeneralPath arrow = new GeneralPath();         // downward-pointing triangle
        arrow.moveTo(x, y);
        arrow.lineTo(x + arrowSize, y);
        // The apex sits half an arrowSize right of and below the start point, so with arrowSize 9
        // and a start at (0, 0) the triangle is (0,0), (9,0), (4.5,4.5).
        arrow.lineTo(x + (double)arrowSize/2, y + (double)arrowSize/2);
        arrow.closePath();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2.fill(arrow);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
