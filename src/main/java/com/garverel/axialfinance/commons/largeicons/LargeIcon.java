/*
 * Base for the 19-by-18 letter icons: it stores one fill colour, and each subclass supplies
 * paintShape to fill its glyph in that colour.
 */
package com.garverel.axialfinance.commons.largeicons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;

public abstract class LargeIcon extends ScalableIcon
{
    protected final Color color;

    public LargeIcon(Color color) {
        // Same 19 by 18 as the natural-size overrides below; change them together.
        super(19,18);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth()  { return 19; }
    @Override
    protected int getNaturalHeight() { return 18; }
}
