/*
 * Fills a triangle outline with rounded corners spanning x 0 to 16 and y 1 to 14, with an inner
 * triangle cut out to leave a border.
 */
package com.garverel.axialfinance.commons.resources.graphics.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class Warning extends SmallIcon
{
    public Warning(Color color) { super(color); }

    @Override
    protected void paintShape(Graphics2D g2) {
        g2.setPaint(color);

        final GeneralPath path = new GeneralPath();
        path.moveTo(7.9941406, 1.0);

        // Rounds the apex: the curve leaves (7.9941406, 1.0) and meets the straight left side at
        // (7.15625, 1.4628906).
        path.curveTo(
                7.654342, 1.0019324,
                7.338772, 1.1762683,
                7.15625, 1.4628906);

        path.lineTo(0.15625, 12.462891);

        // Two cubics round the bottom-left corner, ending at (1, 14) where the straight bottom
        // edge starts.
        path.curveTo(
                -0.039762832, 12.770846,
                -0.052414723, 13.161136,
                0.12324177, 13.48114);

        path.curveTo(
                0.29889825, 13.801144,
                0.6349553, 14.00002,
                1.0, 14.0);

        path.lineTo(15.0, 14.0);

        path.curveTo(
                15.365045, 14.00002,
                15.701101, 13.801144,
                15.876759, 13.48114);

        path.curveTo(
                16.052414, 13.161136,
                16.039762, 12.770846,
                15.84375, 12.462891);

        path.lineTo(8.84375, 1.4628906);

        path.curveTo(
                8.658993, 1.1727561,
                8.338101, 0.997926,
                7.9941406, 1.0);

        path.closePath();

        // Inner triangle runs top, right, left, the reverse of the outer outline, so under
        // GeneralPath's default non-zero winding it stays a hole. Its sides are parallel to the
        // outer ones: 8.137 down for 5.178 across versus 11 for 7, both about 1.571.
        path.moveTo(8.0, 3.8632812);
        path.lineTo(13.177734, 12.0);
        path.lineTo(2.8222656, 12.0);
        path.lineTo(8.0, 3.8632812);
        path.closePath();

        path.closePath();
        g2.fill(path);
    }
}
