/*
 * Fills a 16-by-12 rectangular frame with a 2-unit border, drawing the outer and inner rectangles
 * as two subpaths of one path.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class Frame2 extends SmallIcon
{
    public Frame2(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        g2.setPaint(color);

        final GeneralPath path = new GeneralPath();
        path.moveTo(0.0f,2.0f);
        path.lineTo(0.0f,3.0f);
        path.lineTo(0.0f,14.0f);
        path.lineTo(16.0f, 14.0f);
        path.lineTo(16.0f, 2.0f);
        path.lineTo(0.0f,2.0f);
        path.closePath();

        // The inner rectangle runs the opposite way round to the outer one, so under GeneralPath's
        // default non-zero winding rule its inside sums to zero and stays unfilled.
        path.moveTo(2.0f,4.0f);
        path.lineTo(14.0f,4.0f);
        path.lineTo(14.0f,12.0f);
        path.lineTo(2.0f,12.0f);
        path.lineTo(2.0f,4.0f);
        path.closePath();

        g2.fill(path);
    }
}
