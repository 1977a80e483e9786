/*
 * Paints an open-book outline as one stroked path on a 16 by 16 grid.
 */
package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Open book, the user guide.
 */
public class BookIcon extends ScalableIcon {
    private Color color;

    public BookIcon(int width, int height) {
        this(width, height, new Color(0x2a5caa));
    }

    public BookIcon(int width, int height, Color color) {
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
        Path2D p = new Path2D.Double();
        // The path starts at the top of the spine (8, 4), curves out to the left cover and down,
        // then comes back in to the spine bottom (8, 14), and draws the right page the same way,
        // mirrored about x = 8.
        p.moveTo(8, 4);
        p.quadTo(4.5, 2, 1.5, 3);
        p.lineTo(1.5, 13);
        p.quadTo(4.5, 12, 8, 14);
        p.quadTo(11.5, 12, 14.5, 13);
        p.lineTo(14.5, 3);
        p.quadTo(11.5, 2, 8, 4);
        // The last segment draws the spine from (8, 4) down to (8, 14); the path is never closed
        // or filled, so only its outline shows.
        p.lineTo(8, 14);
        g.draw(p);
    }
}
