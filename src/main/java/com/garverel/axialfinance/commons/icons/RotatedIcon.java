/*
 * Paints the EditIcon artwork turned 180 degrees. paintShape first composes onto g's current
 * transform a mapping that sends each natural-box point (x, y) to (width − x, height − y), then
 * lets EditIcon paint.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class RotatedIcon extends EditIcon {

    public RotatedIcon(final int width, final int height, final Color color) {
        super(width, height, color);
    }

    @Override
    protected void paintShape(Graphics2D g) {
        AffineTransform flip = new AffineTransform(-1, 0, 0, -1, getNaturalWidth(), getNaturalHeight());
        g.transform(flip);
        super.paintShape(g);
    }
}
