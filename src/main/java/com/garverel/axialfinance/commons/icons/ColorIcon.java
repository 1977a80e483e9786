package com.garverel.axialfinance.commons.icons;

import java.awt.Color;

/**
 * Base class for icons painted with a given color.
 */
public abstract class ColorIcon extends ScalableIcon
{
    /**
     * Left protected so subclasses can paint with it and change it.
     */
    protected Color color;

    /**
     * Create a new icon painting with specified color.
     * 
     * @param color paint color of icon
     */
    public ColorIcon(Color color)
    {
        // Defaults to 13 by 13, so the 65 unit natural space is drawn at one fifth scale.
        this(13, 13, color);
    }

    /**
     * Create a new icon of given width and height, painting with given color.
     * 
     * @param w the width
     * @param h the height
     * @param color paint color of icon
     */
    public ColorIcon(int w, int h, Color color)
    {
        // Set new dimensions
        super(w, h);
        // Keep color
        this.color = color;
    }

    @Override
    protected int getNaturalWidth()
    {
        return 65;
    }

    @Override
    protected int getNaturalHeight()
    {
        return 65;
    }
}
