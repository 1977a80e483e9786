package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icon consisting of a pair of opposed chevrons.
 */
public class ChevronPairIcon extends ScalableIcon
{
    /**
     * Paint color to be used.
     */
    private final Color color;

    /**
     * Create a new icon of given width and height, painting with given color.
     * 
     * @param w
     *            the width
     * @param h
     *            the height
     * @param color
     *            paint color to be used
     */
    public ChevronPairIcon(int w, int h, Color color)
    {
        // Set new dimensions
        super(w, h);
        // Keep color
        this.color = color;
    }

    @Override
    protected int getNaturalWidth()
    {
        return 16;
    }

    @Override
    protected int getNaturalHeight()
    {
        return 16;
    }

    /**
     * Two mirrored chevrons in a 16 by 16 space: the right one points right with its tip at x 16,
     * the left one points left with its tip at x 0.
     */
    @Override
    protected void paintShape(Graphics2D g2d)
    {
        g2d.setPaint(this.color);
        GeneralPath path = new GeneralPath();
        path.moveTo(11.470703, 3.46875);
        path.lineTo(10.408203, 4.53125);
        path.lineTo(13.876953, 8);
        path.lineTo(10.408203, 11.46875);
        path.lineTo(11.470703, 12.53125);
        path.lineTo(16, 8);
        path.closePath();
        g2d.fill(path);
        // A fresh path is needed; reusing the first one would fill both chevrons again as one
        // shape.
        path = new GeneralPath();
        path.moveTo(4.529297, 3.46875);
        path.lineTo(0, 8);
        path.lineTo(4.529297, 12.53125);
        path.lineTo(5.591797, 11.46875);
        path.lineTo(2.1230469, 8);
        path.lineTo(5.591797, 4.53125);
        path.closePath();
        g2d.fill(path);
    }
}
