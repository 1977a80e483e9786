/*
 * Fills a downward arrow in the color held by the ColorIcon superclass; the no-argument
 * constructor sets that color to a fixed default.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class ArrowDownIcon extends ColorIcon {

    public ArrowDownIcon() {
        super(new Color(0xce0000));
    }

    public ArrowDownIcon(Color color) {
        super(color);
    }

    public ArrowDownIcon(int rootWidth, int rootHeight, Color color) {
        super(rootWidth, rootHeight, color);
    }

    @Override
    protected void paintShape(Graphics2D g) {
        // The shaft runs from x 20 to 45 and the head from x 5 to 60. Both are centred on (20 +
        // 45) / 2 = 32.5, which is why the tip sits at (32.5, 57.5).
        GeneralPath shape = new GeneralPath();
        shape.moveTo(60.0, 30.0);
        shape.lineTo(45.0, 30.0);
        shape.lineTo(45.0, 10.0);
        shape.lineTo(20.0, 10.0);
        shape.lineTo(20.0, 30.0);
        shape.lineTo(5.0, 30.0);
        shape.lineTo(32.5, 57.5);
        shape.closePath();

        g.setPaint(color);
        g.fill(shape);
    }
}
