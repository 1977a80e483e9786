/*
 * Draws a single square outline through the FrameButtonIcon template, inset by the margin on every
 * side.
 */
package com.garverel.commun.ui.lookandfeel;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Maximize affordance of a JInternalFrame: a single window outline.
 */
class MaximizeIcon extends FrameButtonIcon {

    MaximizeIcon(int width, int height) {
        super(width, height);
    }

    @Override
    protected void drawSymbol(Graphics2D g2d, float margin, float size) {
        // For a 16-pixel icon the margin is 3.2, so the square is 9.6 wide and spans 3.2 to 12.8.
        g2d.draw(new Rectangle2D.Float(margin, margin, size - 2 * margin, size - 2 * margin));
    }
}
