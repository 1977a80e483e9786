/*
 * Paints a fixed badge: a green box and a red box side by side, then white plus and minus signs
 * filled over them. The colours are built in; only the size comes from the caller.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icon of a green box with a white plus next to a red box with a white minus.
 */
public class FlagIcon extends ScalableIcon
{
    public FlagIcon(int w, int h)
    {
        super(w, h);
    }

    @Override
    protected int getNaturalWidth()
    {
        // The red box ends at x 17, so the drawing spans exactly this width.
        return 17;
    }

    @Override
    protected int getNaturalHeight()
    {
        return 16;
    }

    @Override
    protected void paintShape(Graphics2D g2d)
    {
        g2d.setPaint(new Color(0x6BB00C));
        GeneralPath path = new GeneralPath();
        path.moveTo(0.0, 0.0);
        path.lineTo(0.0, 16.0);
        path.lineTo(8.0, 16.0);
        path.lineTo(8.0, 0.0);
        path.closePath();
        g2d.fill(path);

        g2d.setPaint(Color.RED);
        path = new GeneralPath();
        // Starting at x 9 leaves a one-unit gap after the green box, which ends at x 8.
        path.moveTo(9.0, 0.0);
        path.lineTo(9.0, 16.0);
        path.lineTo(17.0, 16.0);
        path.lineTo(17.0, 0.0);
        path.closePath();
        g2d.fill(path);

        // White must come after the boxes so the signs land on top of them.
        g2d.setPaint(Color.WHITE);
        path = new GeneralPath();
        path.moveTo(1.0, 7.0);
        path.lineTo(3.0, 7.0);
        path.lineTo(3.0, 5.0);
        path.lineTo(5.0, 5.0);
        path.lineTo(5.0, 7.0);
        path.lineTo(7.0, 7.0);
        path.lineTo(7.0, 9.0);
        path.lineTo(5.0, 9.0);
        path.lineTo(5.0, 11.0);
        path.lineTo(3.0, 11.0);
        path.lineTo(3.0, 9.0);
        path.lineTo(1.0, 9.0);
        path.closePath();
        g2d.fill(path);

        // The minus bar keeps the white paint set for the plus and spans x 10 to 16, centred in
        // the red box.
        path = new GeneralPath();
        path.moveTo(10.0, 7.0);
        path.lineTo(16.0, 7.0);
        path.lineTo(16.0, 9.0);
        path.lineTo(10.0, 9.0);
        path.closePath();
        g2d.fill(path);
    }
}
