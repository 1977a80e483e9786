/*
 * Base for the 16-by-16 icons in this package: it keeps one fill colour and passes the same 16 by
 * 16 size it reports from the natural-size overrides. Being package-private, it can be extended
 * only from this package.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;

abstract class SmallIcon extends ScalableIcon
{
    protected final Color color;
    public SmallIcon(Color color) { super(16,16); this.color = color; }

    @Override
    protected int getNaturalWidth()   { return 16; }
    @Override
    protected int getNaturalHeight()  { return 16; }
}
