/*
 * Paints an arrow pointing up and to the right in a 30 by 30 space: the shape is filled in a fixed
 * color and then outlined in the given color.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

public class PointerIcon extends ScalableIcon {

    private Color color;

    public PointerIcon(int rootWidth, int rootHeight, Color color) {
        super(rootWidth, rootHeight);

        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 30;
    }

    @Override
    protected int getNaturalHeight() {
        return 30;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        // Pure stroke control asks the renderer not to adjust the outline's geometry for pixel
        // alignment, so the thin 0.75 stroke follows the path exactly.
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        GeneralPath p = new GeneralPath();
        // The head is a right-angle corner at (22.6, 7.4) with arms ending at (15.1, 7.4) and
        // (22.6, 14.9); the tail end is at (7.6, 23.9).
        p.moveTo(7.6247964, 23.875);
        p.lineTo(13.624796, 17.875);
        p.lineTo(10.624796, 16.875);
        p.lineTo(17.624796, 9.875);
        p.lineTo(15.124796, 7.375);
        p.lineTo(22.624796, 7.375);
        p.lineTo(22.624796, 14.875);
        p.lineTo(20.124796, 12.375);
        p.lineTo(17.124796, 15.375);
        p.lineTo(20.124796, 16.375);
        p.closePath();

        // filled shape with an outline in the given color
        g.setPaint(new Color(16318261));
        g.fill(p);
        // The outline is drawn after the fill so it lies on top. A BasicStroke is centred on the
        // path, so half of its 0.75 width falls inside the filled area. With JOIN_ROUND, the miter
        // limit of 4 has no effect.
        g.setPaint(color);
        g.setStroke(new BasicStroke(0.75f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 4.0f));
        g.draw(p);
    }
}
