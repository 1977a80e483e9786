/*
 * Paints a 16 by 16 add badge: a filled square in a fixed color with a white plus filled over it.
 * The square and the plus are both centred on (8, 8), and the plus is painted second so it covers
 * the square.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class AddIcon2 extends ScalableIcon {

    public AddIcon2(int rootWidth, int rootHeight) {
        super(rootWidth, rootHeight);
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
        // add badge
        g.setPaint(new Color(7057420));
        g.fill(new Rectangle2D.Double(1, 1, 14, 14));

        // Plus outline with arms 2 units thick: the horizontal arm spans x 4 to 12 and the
        // vertical arm spans y 4 to 12. Both are centred on 8, like the square (1 + 14 / 2 = 8).
        GeneralPath plus = new GeneralPath();
        plus.moveTo(7f, 4f);
        plus.lineTo(7f, 7f);
        plus.lineTo(4f, 7f);
        plus.lineTo(4f, 9f);
        plus.lineTo(7f, 9f);
        plus.lineTo(7f, 12f);
        plus.lineTo(9f, 12f);
        plus.lineTo(9f, 9f);
        plus.lineTo(12f, 9f);
        plus.lineTo(12f, 7f);
        plus.lineTo(9f, 7f);
        plus.lineTo(9f, 4f);
        plus.closePath();

        g.setPaint(Color.WHITE);
        g.fill(plus);
    }
}
