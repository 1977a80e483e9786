/*
 * Border that draws one-pixel lines in a single color on any chosen combination of sides and
 * reserves exactly one pixel of inset for each drawn side. Implementing UIResource marks it as
 * supplied by the look-and-feel.
 */
package com.garverel.commun.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

public class SideLinesBorder extends AbstractBorder implements UIResource
{
    private Color color;
    private boolean top;
    private boolean left;
    private boolean bottom;
    private boolean right;
    
    public SideLinesBorder(Color color, boolean top, boolean left, boolean bottom, boolean right)
    {
        this.color = color;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
    
    @Override
    public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h)
    {
        Color savedColor = g.getColor();
        g.translate(x, y);
        
        g.setColor(color);
        // Lines follow the outermost pixel row or column of the w by h area, hence the - 1 on far
        // edges.
        if (top)
            g.drawLine(0, 0, w - 1, 0);
        if (bottom)
            g.drawLine(0, h - 1, w - 1, h - 1);
        if (left)
            g.drawLine(0, 0, 0, h - 1);
        if (right)
            g.drawLine(w - 1, 0, w - 1, h - 1);
        
        // Translation and color are undone so later painting with this Graphics is unaffected.
        g.translate(-x, -y);
        g.setColor(savedColor);
    }
    
    @Override
    public Insets getBorderInsets(Component c)
    {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }
    
    @Override
    public Insets getBorderInsets(Component component, Insets insets)
    {
        // With top and bottom set the insets are (1, 0, 1, 0), matching the lines paintBorder
        // draws.
        insets.top = top ? 1 : 0;
        insets.left = left ? 1 : 0;
        insets.bottom = bottom ? 1 : 0;
        insets.right = right ? 1 : 0;
        return insets;
    }
}
