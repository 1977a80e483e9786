/*
 * Paints two 14 by 14 badges side by side in a 30 by 16 space: a white plus on a fixed-color
 * square and a white minus bar on a red square.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class PlusBadgeIcon extends ScalableIcon {

    public PlusBadgeIcon() {
        // The no-argument constructor passes the same 30 by 16 that the natural size reports.
        super(30, 16);
    }

    public PlusBadgeIcon(int rootWidth, int rootHeight) {
        super(rootWidth, rootHeight);
    }

    @Override
    protected int getNaturalWidth() {
        return 30;
    }

    @Override
    protected int getNaturalHeight() {
        return 16;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        // add badge
        g.setPaint(new Color(7057420));
        g.fill(new Rectangle2D.Double(0, 1, 14, 14));
        // remove badge
        g.setPaint(Color.RED);
        // Starts at x 16, leaving a 2-unit gap after the first square, which ends at 0 + 14 = 14.
        g.fill(new Rectangle2D.Double(16, 1, 14, 14));

        g.setPaint(Color.WHITE);
        // White stays set for both the minus bar and the plus below. The bar spans x 19 to 27 and
        // y 7 to 9, so it is centred on (23, 8), the second square's centre (16 + 7, 1 + 7).
        g.fill(new Rectangle2D.Double(19, 7, 8, 2));

        GeneralPath plus = new GeneralPath();
        // Plus with 2-unit arms spanning x 3 to 11 and y 4 to 12, centred on (7, 8), the first
        // square's centre (0 + 7, 1 + 7).
        plus.moveTo(6f, 4f);
        plus.lineTo(6f, 7f);
        plus.lineTo(3f, 7f);
        plus.lineTo(3f, 9f);
        plus.lineTo(6f, 9f);
        plus.lineTo(6f, 12f);
        plus.lineTo(8f, 12f);
        plus.lineTo(8f, 9f);
        plus.lineTo(11f, 9f);
        plus.lineTo(11f, 7f);
        plus.lineTo(8f, 7f);
        plus.lineTo(8f, 4f);
        plus.lineTo(6f, 4f);
        plus.closePath();

        g.fill(plus);
    }
}
