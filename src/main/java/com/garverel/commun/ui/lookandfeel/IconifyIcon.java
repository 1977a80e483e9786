package com.garverel.commun.ui.lookandfeel;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Iconify affordance of a JInternalFrame: a bar at the bottom.
 */
class IconifyIcon extends FrameButtonIcon {

    IconifyIcon(int width, int height) {
        super(width, height);
    }

    @Override
    protected void drawSymbol(Graphics2D g2d, float margin, float size) {
        // Horizontal line across the bottom of the symbol square, inset by the margin at both
        // ends.
        g2d.draw(new Line2D.Float(margin, size - margin, size - margin, size - margin));
    }
}
