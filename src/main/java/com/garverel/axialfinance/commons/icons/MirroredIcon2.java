/*
 * Draws the parent chevron's shape mirrored left to right, reusing its constructor, size and paint
 * code unchanged.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class MirroredIcon2 extends ChevronRightIcon {
    public MirroredIcon2(int desiredWidth, int desiredHeight, Color color) {
        super(desiredWidth, desiredHeight, color);
    }

    @Override
    protected void paintShape(Graphics2D gr) {
        // mirror horizontally around the natural width
        gr.transform(new AffineTransform(-1, 0, 0, 1, getNaturalWidth(), 0f));
        super.paintShape(gr);
    }
}
