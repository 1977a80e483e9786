/*
 * Fills one chevron path twice in the given color, offset horizontally, to form a double chevron
 * in a 24 by 24 space.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class DoubleChevronIcon extends ScalableIcon {

    private Color color;

    public DoubleChevronIcon(int rootWidth, int rootHeight, Color color) {
        super(rootWidth, rootHeight);

        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 24;
    }

    @Override
    protected int getNaturalHeight() {
        return 24;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        GeneralPath p = new GeneralPath();
        p.moveTo(8.852547, 3.0001206);
        p.lineTo(6.7375746, 5.1150923);
        p.lineTo(13.607483, 12.0);
        p.lineTo(6.7375746, 18.884909);
        p.lineTo(8.852547, 20.99988);
        p.lineTo(17.852425, 12.0);
        p.closePath();

        g.setPaint(color);
        // draw the same chevron twice, shifted left and right
        double shift = 8.0;
        // g.transform concatenates with the current transform, so the second translation is
        // relative to the first and the copies land at -4 and -4 + 8 = +4. The chevron spans x
        // 6.74 to 17.85, so the copies cover 2.74 to 13.85 and 10.74 to 21.85, overlapping in the
        // middle.
        g.transform(AffineTransform.getTranslateInstance( -shift/2.0, 0.0));
        g.fill(p);
        g.transform(AffineTransform.getTranslateInstance(shift, 0.0));
        g.fill(p);
    }
}
