/*
 * Fills a right-pointing arrow in the color held by the ColorIcon superclass; the no-argument
 * constructor sets that color to a fixed default.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class ArrowRightIcon extends ColorIcon {

    public ArrowRightIcon() {
        super(new Color(0x4242ff));
    }

    public ArrowRightIcon(Color color) {
        super(color);
    }

    public ArrowRightIcon(int rootWidth, int rootHeight, Color color) {
        super(rootWidth, rootHeight, color);
    }

    @Override
    protected void paintShape(Graphics2D g) {
        GeneralPath shape = new GeneralPath();
        // The shaft runs from y 20 to 45 and the head from y 5 to 60. Both are centred on (20 +
        // 45) / 2 = 32.5, which is why the tip sits at (57.5, 32.5).
        shape.moveTo(30.0, 5.0);
        shape.lineTo(30.0, 20.0);
        shape.lineTo(10.0, 20.0);
        shape.lineTo(10.0, 45.0);
        shape.lineTo(30.0, 45.0);
        shape.lineTo(30.0, 60.0);
        shape.lineTo(57.5, 32.5);
        shape.closePath();

        g.setPaint(color);
        g.fill(shape);
    }
}
