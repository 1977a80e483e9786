/*
 * Fills one outline shaped like a serifed T, with a thin top bar whose ends hook down, a stem, and
 * a flared foot, after narrowing it horizontally through an affine transform.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class Serif extends SmallIcon
{
    public Serif(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        g2.setPaint(color);
        // The float arguments are m00, m10, m01, m11, m02 and m12, so x' = 0.95425946·x +
        // 0.3659243 and y is unchanged. The outline's x range 1.7124019 to 14.287598 therefore
        // lands on 2.0 to 14.0. g2.transform concatenates with the current transform, must come
        // before the fill, and stays set on this Graphics2D.
        g2.transform(new AffineTransform(0.95425946f, 0.0f, 0.0f, 1.0f, 0.3659243f, 0.0f));

        final GeneralPath path = new GeneralPath();
        path.moveTo(14.287598, 1.0000135);
        path.lineTo(14.287598, 4.7890916);
        path.lineTo(13.915917, 4.7890916);
        // Quadratic segments curve from the right hook's tip at y 4.79 back into the bar's
        // underside at y 1.8053217.
        path.quadTo(13.585535, 3.4778848, 13.182881, 2.9100392);
        path.quadTo(12.780226, 2.3318694, 12.078163, 1.991162);
        path.quadTo(11.685833, 1.8053217, 10.705009, 1.8053217);
        path.lineTo(9.662239, 1.8053217);
        // The stem's right edge runs straight down to y 12.60, then curves out into the foot.
        path.lineTo(9.662239, 12.60471);
        path.quadTo(9.662239, 13.678453, 9.775808, 13.94689);
        path.quadTo(9.899702, 14.215326, 10.24041, 14.421816);
        path.quadTo(10.591441, 14.617981, 11.19026, 14.617981);
        path.lineTo(11.6548605, 14.617981);
        // The foot's base line at y 15 spans x 4.32 to 11.65.
        path.lineTo(11.6548605, 14.999986);
        path.lineTo(4.324491, 14.999986);
        path.lineTo(4.324491, 14.617981);
        path.lineTo(4.789092, 14.617981);
        path.quadTo(5.3982353, 14.617981, 5.769916, 14.401167);
        path.quadTo(6.038352, 14.256624, 6.1932187, 13.905593);
        path.quadTo(6.306788, 13.657805, 6.306788, 12.60471);
        path.lineTo(6.306788, 1.8053217);
        path.lineTo(5.2949905, 1.8053217);
        path.quadTo(3.8805392, 1.8053217, 3.2404225, 2.4041405);
        path.quadTo(2.342194, 3.240422, 2.1047316, 4.7890916);
        path.lineTo(1.7124019, 4.7890916);
        path.lineTo(1.7124019, 1.0000136);
        path.closePath();
        g2.fill(path);
    }
}
