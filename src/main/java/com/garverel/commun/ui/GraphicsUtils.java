/*
 * Draws images and text labels at device-pixel size on a possibly scaled Graphics2D. Each method
 * swaps in a translation-only transform, scales positions itself, and restores the original
 * transform in a finally block.
 */
package com.garverel.commun.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class GraphicsUtils
{
    public static void drawImage(Graphics2D g, int x, int y, Image img)
    {
        drawImageOffset(g, x, y, img, 0, 0);
    }
    
    public static void drawImageOffset(Graphics2D g, int x, int y, Image img, int xOffset, int yOffset)
    {
        final AffineTransform transform = g.getTransform();
        // Otherwise rotation and shear are dropped; scale applies only to the position, so the
        // image keeps its pixel size.
        if (transform.isIdentity())
        {
            g.drawImage(img, x + xOffset, y + yOffset, null);
        }
        else
        {
            try
            {
                g.setTransform(new AffineTransform());
                g.translate(transform.getTranslateX(), transform.getTranslateY());
                // The position is scaled but the offset is not: scale 2, translation 10, x 5 and
                // offset 3 put the image at device x 10 + 10 + 3 = 23.
                g.translate(x * transform.getScaleX() + xOffset, y * transform.getScaleY() + yOffset);
                
                g.drawImage(img, 0, 0, null);
            }
            finally
            {
                g.setTransform(transform);
            }
        }
    }
    
    public static void drawLabel(Graphics2D g, int x, double y, int extraWidth, int textXOffset, String text, Color borderColor, Color backgroundColor)
    {
        final AffineTransform transform = g.getTransform();
        g.setTransform(new AffineTransform());
        g.translate(transform.getTranslateX(), Math.round(transform.getTranslateY()));
        final float yScale = (float) transform.getScaleY();
        final double yPos = Math.round(y * yScale);
        final Font oldFont = g.getFont();
        // yScale serves both axes, for the font size as well as the box x position and width.
        g.setFont(oldFont.deriveFont(oldFont.getSize2D() * yScale));
        try
        {
            final TextLayout text0 = new TextLayout("0", g.getFont(), g.getFontRenderContext());
            final Rectangle2D bounds = text0.getBounds();
            double boxHeight = Math.round(bounds.getHeight());
            // The box is 1.5 times the height of a "0" glyph, centered on y: a 10 pixel glyph
            // gives a half height of round(7.5) = 8, so a 16 pixel box.
            double boxHalfheight = Math.round((boxHeight / 2) * 1.5);
            Rectangle2D.Double label = new Rectangle2D.Double(x * yScale, yPos - boxHalfheight, extraWidth * yScale, 2 * boxHalfheight);
            g.setColor(backgroundColor);
            g.fill(label);
            
            g.setColor(ColorUtils.isLight(backgroundColor) ? Color.BLACK : Color.WHITE);
            // The baseline sits half a glyph height below the center, 5 pixels in the example
            // above, which centers digits vertically.
            g.drawString(text, textXOffset * yScale, (float) yPos + Math.round(boxHeight / 2));
            
            g.setColor(borderColor);
            g.setStroke(new BasicStroke(1.0f));
            // Drawn last so the one-pixel outline stays on top of the fill and text.
            g.draw(label);
        }
        finally
        {
            g.setTransform(transform);
            g.setFont(oldFont);
        }
        
    }
}
