/*
 * Paints an arc with a filled arrowhead at its left end, on a 16 by 16 grid.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;

/**
 * Arrow turning back to the left, the undo button.
 */
public class UndoIcon extends ScalableIcon {
    private Color color;

    public UndoIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 16;
    }

    @Override
    protected int getNaturalHeight() {
        return 16;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The ellipse is the same 10 by 9 one as the redo arc, but the arc starts at -40 degrees.
        // Sweeping 220 counter-clockwise ends at 180, the left side where the head sits, which
        // makes the arc the redo arc mirrored about x = 8.
        g.draw(new Arc2D.Double(3, 4, 10, 9, -40, 220, Arc2D.OPEN));
        Path2D p = new Path2D.Double();
        // Each head point is the redo head point mirrored about x = 8: (15, 4) becomes (1, 4), 9.5
        // becomes 6.5 and 10.5 becomes 5.5.
        p.moveTo(1, 4);
        p.lineTo(6.5, 2);
        p.lineTo(5.5, 7.5);
        p.closePath();
        g.fill(p);
    }
}
