/*
 * Draws the restore symbol: a front square at the lower left and the top-right corner of a rear
 * one.
 */
package com.garverel.commun.ui.lookandfeel;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Restore affordance of a maximized JInternalFrame: two overlapping windows.
 */
class MinimizeIcon extends FrameButtonIcon {

    MinimizeIcon(int width, int height) {
        super(width, height);
    }

    @Override
    protected void drawSymbol(Graphics2D g2d, float margin, float size) {
        // The inner span is cut into quarters: for size 16 the span is 9.6 and the step 2.4, so
        // the front square starts at (3.2, 5.6) and is 7.2 wide.
        float step = (size - 2 * margin) / 4;
        g2d.draw(new Rectangle2D.Float(margin, margin + step, 3 * step, 3 * step));
        g2d.draw(new Line2D.Float(margin + step, margin, size - margin, margin));
        g2d.draw(new Line2D.Float(size - margin, margin, size - margin, size - margin - step));
    }
}
