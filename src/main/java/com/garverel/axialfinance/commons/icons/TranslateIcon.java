/*
 * Draws a translate symbol in one color on a 16 by 16 natural area. Two circular arrows form a
 * ring around a letter A. The first path holds both arrows, and the second holds the letter with
 * its triangular counter.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class TranslateIcon extends ScalableIcon {

    private final Color color;

    public TranslateIcon(int width, int height, Color color) {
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
        GeneralPath generalPath;
        generalPath = new GeneralPath();
        // The first arrow is the left and top half of a ring with outer radius 8 and inner radius
        // 6.5, both centered at (8, 8), so the band is 1.5 wide. It ends in a triangular head at
        // (0,14)-(4,14)-(4,10), and a gap near (10.3, 1.9) separates it from the other arrow.
        generalPath.moveTo(8.0, 0.0);
        generalPath.curveTo(3.581722, 0.0, 8.881784E-16, 3.581722, 0.0, 8.0);
        generalPath.lineTo(-8.881784E-16, 8.0);
        generalPath.curveTo(6.758103E-4, 9.632766, 0.50093406, 11.226232, 1.4335938, 12.566406);
        generalPath.lineTo(0.0, 14.0);
        generalPath.lineTo(4.0, 14.0);
        generalPath.lineTo(4.0, 10.0);
        generalPath.lineTo(2.515625, 11.484375);
        generalPath.curveTo(1.853114, 10.442908, 1.5008382, 9.234331, 1.5, 8.0);
        generalPath.curveTo(1.5, 4.410149, 4.410149, 1.5, 8.0, 1.5);
        generalPath.curveTo(8.779086, 1.5001909, 9.551793, 1.6404424, 10.28125, 1.9140625);
        generalPath.lineTo(10.808594, 0.51171875);
        generalPath.curveTo(9.910649, 0.17413151, 8.959307, 0.00079930096, 8.0, 0.0);
        generalPath.closePath();
        // The second arrow is the matching right and bottom half. Its head is the triangle
        // (12,2)-(12,6)-(16,2), point-symmetric to the first about the center.
        generalPath.moveTo(12.0, 2.0);
        generalPath.lineTo(12.0, 6.0);
        generalPath.lineTo(13.484375, 4.515625);
        generalPath.curveTo(14.146886, 5.5570917, 14.499162, 6.765669, 14.5, 8.0);
        generalPath.curveTo(14.5, 11.58985, 11.58985, 14.5, 8.0, 14.5);
        generalPath.curveTo(7.220914, 14.499809, 6.448207, 14.359558, 5.71875, 14.085938);
        generalPath.lineTo(5.1914062, 15.488281);
        generalPath.curveTo(6.089351, 15.825869, 7.0406933, 15.999201, 8.0, 16.0);
        generalPath.curveTo(12.418278, 16.0, 16.0, 12.418278, 16.0, 8.0);
        generalPath.curveTo(15.999324, 6.3672347, 15.499066, 4.773769, 14.566406, 3.4335938);
        generalPath.lineTo(16.0, 2.0);
        generalPath.lineTo(12.0, 2.0);
        generalPath.closePath();
        g.fill(generalPath);


        GeneralPath generalPath2;
        generalPath2 = new GeneralPath();
        // The letter spans x 4.225 to 11.775 around x 8, and y 3.5 to 11.5. The outer contour runs
        // clockwise, and the counter triangle from y 8.558 up to its apex at 5.375 runs
        // counterclockwise, so the triangle is cut out, leaving the crossbar between it and the
        // notch at y 10.04.
        generalPath2.moveTo(9.454792f, 10.042545f);
        generalPath2.lineTo(6.550566f, 10.042545f);
        generalPath2.lineTo(6.0897484f, 11.500016f);
        generalPath2.lineTo(4.225043f, 11.500016f);
        generalPath2.lineTo(6.893501f, 3.5000005f);
        generalPath2.lineTo(9.106499f, 3.5000005f);
        generalPath2.lineTo(11.774957f, 11.500015f);
        generalPath2.lineTo(9.904893f, 11.500015f);
        generalPath2.closePath();
        generalPath2.moveTo(7.0113845f, 8.558283f);
        generalPath2.lineTo(8.983257f, 8.558283f);
        generalPath2.lineTo(8.002679f, 5.3754225f);
        generalPath2.closePath();
        g.fill(generalPath2);


    }


}
