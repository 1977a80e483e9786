package com.garverel.commun.ui.lookandfeel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Base of the JInternalFrame title-bar icons drawn like CloseIcon: a 1.5 stroke in dark grey,
 * with a margin of a fifth of the size, rendered once and cached.
 */
abstract class FrameButtonIcon implements Icon {
    private final int width;
    private final int height;
    private BufferedImage cachedImage;
    private final Color color = new Color(0x404040);

    FrameButtonIcon(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    /** Draws the symbol in the square from margin to size - margin */
    protected abstract void drawSymbol(Graphics2D g2d, float margin, float size);

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawn once at the first paint. Width, height and colour are fixed, so the cached image
        // never goes stale.
        if (cachedImage == null) {
            cachedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = cachedImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Pure stroke control keeps the 1.5 stroke at fractional positions instead of snapping
            // it to pixels.
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            float size = Math.min(width, height);
            g2d.setPaint(color);
            g2d.setStroke(new BasicStroke(1.5f));
            // The margin is a fifth of the smaller side: for 16x14 the size is 14, the margin 2.8,
            // and the symbol spans 2.8 to 11.2.
            drawSymbol(g2d, size * 0.2f, size);
            g2d.dispose();
        }
        g.drawImage(cachedImage, x, y, null);
    }
}
