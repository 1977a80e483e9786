/*
 * Paints a horizontal or vertical line with a BasicStroke by rendering it once into an image sized
 * in device pixels, then drawing that image through GraphicsUtils, which keeps its pixel size
 * under a scaled transform. The image is reused across paint calls until the color or the scaled
 * length changes.
 */
package com.garverel.commun.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Paints lines drawn with a given stroke through an image cached at the
 * device scale of the graphics transform.
 */
public class StrokeLinePainter
{
    /**
     * Must be a BasicStroke, since paint casts it to read the line width.
     */
    private Stroke stroke;
    private Orientation orientation = Orientation.HORIZONTAL;
    private BufferedImage cachedImage;
    /**
     * Compared by reference, so an equal Color held in another object still rebuilds the image.
     */
    private Color lastColor; // image caching color
    
    enum Orientation
    {
        VERTICAL, HORIZONTAL
    }
    
    private StrokeLinePainter(Stroke stroke, Orientation orientation)
    {
        this.stroke = stroke;
        this.orientation = orientation;
    }
    
    public static StrokeLinePainter createVertical(Stroke stroke)
    {
        return new StrokeLinePainter(stroke, Orientation.VERTICAL);
    }
    
    public static StrokeLinePainter createHorizontal(Stroke stroke)
    {
        return new StrokeLinePainter(stroke, Orientation.HORIZONTAL);
    }
    
    public void paint(Graphics2D g, int x, int y, int length)
    {
        final AffineTransform transform = g.getTransform();
        final Color color = g.getColor();
        
        final int scaledLength = (int) (length * ((orientation == Orientation.HORIZONTAL) ? transform.getScaleX() : transform.getScaleY()));
        // Thickness rounds up to whole pixels: a 1 pixel stroke at scale 1.5 gives 2, so length
        // 100 makes a horizontal image of 150 by 2.
        final int scaledWidth = (int) Math.ceil(((BasicStroke) stroke).getLineWidth() * ((orientation == Orientation.HORIZONTAL) ? transform.getScaleY() : transform.getScaleX()));
        
        if ((cachedImage == null) || (lastColor != color) || (scaledLength != cachedImage.getWidth()))
        {
            cachedImage = new BufferedImage((orientation == Orientation.HORIZONTAL) ? scaledLength : scaledWidth, (orientation == Orientation.VERTICAL) ? scaledLength : scaledWidth, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D gg = cachedImage.createGraphics();
            
            // The image gets the target's scale, so a line of length user units spans the scaled
            // pixel length.
            gg.setTransform(AffineTransform.getScaleInstance(transform.getScaleX(), transform.getScaleY()));
            gg.setColor(color);
            gg.setStroke(stroke);
            
            gg.drawLine(0, 0, (orientation == Orientation.HORIZONTAL) ? length : 0, (orientation == Orientation.VERTICAL) ? length : 0);
            
            lastColor = color;
        }
        // drawImage cancels the scale, so the pre-scaled image is not enlarged a second time.
        GraphicsUtils.drawImage(g, x, y, cachedImage);
    }
}
