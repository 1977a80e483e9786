/*
 * Fills one path in the given color to form a disc with an X cut out of it. The disc and the X are
 * two subpaths of the same GeneralPath, so the hole comes from the winding rule rather than from a
 * second paint.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class CircleCloseIcon extends ScalableIcon {

    private final Color color;

    public CircleCloseIcon(int rootWidth, int rootHeight, Color color, boolean borderPainted) {
        super(rootWidth, rootHeight);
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
        GeneralPath shape = new GeneralPath();
        // Circle of radius 6.25 around (8, 8), built from four cubic curves. Each control point
        // sits 3.451779 from its end point, about 0.5523 times the radius, which is the usual
        // factor for approximating a quarter circle.
        shape.moveTo(8.0, 1.75);
        shape.curveTo(11.451779, 1.75, 14.25, 4.54822, 14.25, 8.0);
        shape.curveTo(14.25, 11.451779, 11.451779, 14.25, 8.0, 14.25);
        shape.curveTo(4.54822, 14.25, 1.75, 11.451779, 1.75, 8.0);
        shape.curveTo(1.75, 4.54822, 4.54822, 1.75, 8.0, 1.75);
        shape.closePath();

        // The X outline runs counterclockwise on screen (top, left, bottom, right notches) while
        // the circle runs clockwise. Under GeneralPath's default non-zero winding rule, their
        // windings cancel inside the X, so it stays unpainted.
        shape.moveTo(10.5, 4.5);
        shape.lineTo(8.0, 7.0);
        shape.lineTo(5.5, 4.5);
        shape.lineTo(4.5, 5.5);
        shape.lineTo(7.0, 8.0);
        shape.lineTo(4.5, 10.5);
        shape.lineTo(5.5, 11.5);
        shape.lineTo(8.0, 9.0);
        shape.lineTo(10.5, 11.5);
        shape.lineTo(11.5, 10.5);
        shape.lineTo(9.0, 8.0);
        shape.lineTo(11.5, 5.5);
        shape.lineTo(10.5, 4.5);
        shape.closePath();

        g.setPaint(color);
        g.fill(shape);
    }

}
