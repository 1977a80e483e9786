/*
 * Draws an anti-aliased X of fixed size in a given color, dark gray by default, for the internal
 * frame close button. The X is rendered once into a transparent image on first paint, and every
 * later paint only copies that image.
 */
package com.garverel.commun.ui.lookandfeel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Icon used for displaying the Close affordance on JInternalFrame.
 */
class CloseIcon implements Icon {
    private int width;
    private int height;
    /**
     * Created lazily on the first paintIcon and reused afterwards, so the size and color in effect
     * at that first paint stay fixed.
     */
    private BufferedImage _cachedImage;
    private Color color = new Color(0x404040);

    public CloseIcon(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public CloseIcon(int width, int height, Color color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (_cachedImage == null) {
            // The ARGB type keeps the background transparent, so only the strokes cover what lies
            // beneath.
            _cachedImage = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = _cachedImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Pure stroke control stops the renderer from nudging the lines to pixel centers,
            // which keeps the diagonals symmetric.
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

            // define the margin corresponding to both sides of the X
            float min = Math.min(width, height);
            // For a 14x14 icon the margin is 2.8, so the strokes run from (2.8, 2.8) to (11.2,
            // 11.2) and from (11.2, 2.8) to (2.8, 11.2). Both axes use the smaller side, so the X
            // stays square.
            float margin = min * 0.2f;

            // define X
            GeneralPath path = new GeneralPath();
            path.moveTo(margin, margin);
            path.lineTo(min - margin, min - margin);
            path.moveTo(min - margin, margin);
            path.lineTo(margin, min - margin);

            // draw X
            g2d.setPaint(color);
            g2d.setStroke(new BasicStroke(1.5f));
            g2d.draw(path);
            // Releases the image's graphics context once drawing is done; the image itself is
            // kept.
            g2d.dispose();
        }

        // paint cached image
        g.drawImage(_cachedImage, x, y, null);
    }
}
