/*
 * Fills eight rectangles in one color to draw five text rows in a 16 by 16 space, three of them
 * marked with a bullet.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ListIcon2 extends ScalableIcon {

    private Color color;

    public ListIcon2(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 16;
    }

    @Override
    protected int getNaturalHeight() {
        return 16;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        // Rows are 2 units tall at y 1, 4, 7, 10 and 13. The bulleted rows (1, 7, 13) get a 3-wide
        // bullet at x 0 and a line from x 4 to 16. The rows between them get only a shorter line
        // from x 4 to 12.
        g.fill(new Rectangle2D.Double(0, 1, 3, 2));
        g.fill(new Rectangle2D.Double(4, 1, 12, 2));

        g.fill(new Rectangle2D.Double(4, 4, 8, 2));

        g.fill(new Rectangle2D.Double(0, 7, 3, 2));
        g.fill(new Rectangle2D.Double(0, 13, 3, 2));

        g.fill(new Rectangle2D.Double(4, 7, 12, 2));

        g.fill(new Rectangle2D.Double(4, 10, 8, 2));

        g.fill(new Rectangle2D.Double(4, 13, 12, 2));
    }    
}
