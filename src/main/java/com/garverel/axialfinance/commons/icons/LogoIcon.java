/*
 * Draws a fixed logo in its own 2290 by 2130 drawing space: coloured back panels, translucent
 * black shadow layers, a gradient front square, a white X, then two more tiles. Each fill covers
 * what lies beneath it, so the order of the blocks sets the stacking. The highlight flag is read
 * on every paint and swaps each solid panel colour for a lightened grey one; the black shadows and
 * the white X are not altered by it.
 */
package com.garverel.axialfinance.commons.icons;

import com.garverel.commun.ui.ColorUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Logo icon showing a white X on a green sheet.
 */
public class LogoIcon extends ScalableIcon
{
    /**
     * Should the logo be highlighted. If <code>true</code>, the colored parts
     * are painted with a lightened grayscale version of their color.
     */
    private boolean highlighted;

    /**
     * Create the logo icon.
     * 
     * @param width
     *            the width of the icon to create.
     * @param height
     *            the height of the icon to create.
     */
    public LogoIcon(int width, int height)
    {
        super(width, height);
    }

    @Override
    protected int getNaturalWidth()
    {
        // The right edge of the panels is at x 2289.75, so the drawing fills this width.
        return 2290;
    }

    @Override
    protected int getNaturalHeight()
    {
        return 2130;
    }

    /**
     * Enable the highlighted state of the logo.
     * 
     * @return this instance
     */
    public LogoIcon withHighlight()
    {
        // Returns this so the call can be chained onto the constructor.
        highlighted = true;
        return this;
    }

    /**
     * If highlighted is set to true, the Graphics2D's paint will be replaced
     * by a grayscale version of its current color, lightened by 15%.
     * 
     * @param g2d
     *            the graphics to use for painting
     */
    private void applyHighlight(Graphics2D g2d)
    {
        // This reads getColor, which follows setPaint only when the paint is a plain Color, so
        // each caller must set a solid Color just before calling it.
        if (highlighted)
        {
            g2d.setPaint(ColorUtils.lighten(ColorUtils.grayscale(g2d.getColor()), 0.15f));
        }
    }

    @Override
    protected void paintShape(Graphics2D g2d)
    {
        GeneralPath path = new GeneralPath();
        // The lower back panel runs down from y 852 to the bottom edge at 2130, with its corners
        // rounded by arcs of about 97.6 units.
        path.moveTo(1437.75, 1011.75);
        path.lineTo(532.5, 852);
        path.lineTo(532.5, 2032.393);
        path.curveTo(532.5, 2086.3, 576.2, 2130, 630.107, 2130);
        path.lineTo(630.107, 2130);
        path.lineTo(2192.143, 2130);
        path.curveTo(2246.05, 2130, 2289.75, 2086.3, 2289.75, 2032.393);
        path.lineTo(2289.75, 2032.393);
        path.lineTo(2289.75, 1597.5);
        path.lineTo(1437.75, 1011.75);
        path.closePath();
        // The highlight must be applied after setPaint, because it reads the colour that was just
        // set.
        g2d.setPaint(new Color(0x185C37));
        applyHighlight(g2d);
        g2d.fill(path);

        path = new GeneralPath();
        // The upper back panel is drawn second, so where the two panels overlap this one shows.
        path.moveTo(1437.75, 0);
        path.lineTo(630.107, 0);
        path.curveTo(576.2, 0, 532.5, 43.7, 532.5, 97.607);
        path.curveTo(532.5, 97.607, 532.5, 97.607, 532.5, 97.607);
        path.lineTo(532.5, 532.5);
        path.lineTo(1437.75, 1065);
        path.lineTo(1917, 1224.75);
        path.lineTo(2289.75, 1065);
        path.lineTo(2289.75, 532.5);
        path.lineTo(1437.75, 0);
        path.closePath();
        g2d.setPaint(new Color(0x21A366));
        applyHighlight(g2d);
        g2d.fill(path);

        path = new GeneralPath();
        path.moveTo(532.5, 532.5);
        path.lineTo(1437.75, 532.5);
        path.lineTo(1437.75, 1065);
        path.lineTo(532.5, 1065);
        path.lineTo(532.5, 532.5);
        path.closePath();
        g2d.setPaint(new Color(0x107C41));
        applyHighlight(g2d);
        g2d.fill(path);

        // Shadow layers: black at 10% opacity, then three shapes at 20%, where overlapping areas
        // darken further. The composite stays in force until it is reset below.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
        path = new GeneralPath();
        path.moveTo(1180.393, 426);
        path.lineTo(532.5, 426);
        path.lineTo(532.5, 1757.25);
        path.lineTo(1180.3931, 1757.25);
        path.curveTo(1234.227, 1757.075, 1277.8251, 1713.477, 1278.0001, 1659.643);
        path.lineTo(1278.0001, 523.607);
        path.curveTo(1277.825, 469.773, 1234.227, 426.175, 1180.393, 426);
        path.closePath();
        g2d.setPaint(Color.BLACK);
        g2d.fill(path);

        // The paint is still black from the previous block; only the opacity changes for this
        // shape and the next two.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
        path = new GeneralPath();
        path.moveTo(1127.143, 479.25);
        path.lineTo(532.5, 479.25);
        path.lineTo(532.5, 1810.5);
        path.lineTo(1127.1431, 1810.5);
        path.curveTo(1180.977, 1810.325, 1224.5751, 1766.727, 1224.7501, 1712.893);
        path.lineTo(1224.7501, 576.857);
        path.curveTo(1224.575, 523.023, 1180.977, 479.425, 1127.143, 479.25);
        path.closePath();
        g2d.fill(path);

        path = new GeneralPath();
        path.moveTo(1127.143, 479.25);
        path.lineTo(532.5, 479.25);
        path.lineTo(532.5, 1704);
        path.lineTo(1127.1431, 1704);
        path.curveTo(1180.977, 1703.825, 1224.5751, 1660.227, 1224.7501, 1606.393);
        path.lineTo(1224.7501, 576.857);
        path.curveTo(1224.575, 523.023, 1180.977, 479.425, 1127.143, 479.25);
        path.closePath();
        g2d.fill(path);

        path = new GeneralPath();
        path.moveTo(1073.893, 479.25);
        path.lineTo(532.5, 479.25);
        path.lineTo(532.5, 1704);
        path.lineTo(1073.8931, 1704);
        path.curveTo(1127.727, 1703.825, 1171.3251, 1660.227, 1171.5001, 1606.393);
        path.lineTo(1171.5001, 576.857);
        path.curveTo(1171.325, 523.023, 1127.727, 479.425, 1073.893, 479.25);
        path.closePath();
        g2d.fill(path);

        // Opacity goes back to full before the front square, or it and everything after it would
        // be drawn see-through.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        path = new GeneralPath();
        path.moveTo(97.607, 479.25);
        path.lineTo(1073.892, 479.25);
        path.curveTo(1127.799, 479.25, 1171.499, 522.95, 1171.499, 576.857);
        path.lineTo(1171.499, 1553.142);
        path.curveTo(1171.499, 1607.049, 1127.7991, 1650.749, 1073.892, 1650.749);
        path.lineTo(97.607, 1650.749);
        path.curveTo(43.7, 1650.75, 0, 1607.05, 0, 1553.143);
        path.lineTo(0, 576.857);
        path.curveTo(0, 522.95, 43.7, 479.25, 97.607, 479.25);
        path.closePath();
        // The transform maps y to 2132 - y, so the gradient runs from about (203.5, 403) at the
        // top left to (968, 1727) at the bottom right of the square, which spans x 0 to 1171.5 and
        // y 479.25 to 1650.75. NO_CYCLE holds the end colours beyond those points.
        g2d.setPaint(new LinearGradientPaint(new Point2D.Double(203.51319885253906, 1729.018310546875),
                new Point2D.Double(967.98681640625, 404.981689453125), new float[] { 0f, 0.5f, 1f }, new Color[] { new Color(
                        0x18884F), new Color(0x117E43), new Color(0x0B6631) }, MultipleGradientPaint.CycleMethod.NO_CYCLE,
                MultipleGradientPaint.ColorSpaceType.SRGB, new AffineTransform(1f, 0f, 0f, -1f, 0f, 2132.0f)));
        // getColor does not reflect a gradient paint, so when highlighted, the gradient's middle
        // stop colour is set as a solid Color first and then greyed.
        if (highlighted)
        {
            g2d.setPaint(new Color(0x117E43));
            applyHighlight(g2d);
        }
        g2d.fill(path);

        path = new GeneralPath();
        // The white X sits on the front square and has no highlight step, so it stays white in
        // both states.
        path.moveTo(302.3, 1382.264);
        path.lineTo(507.632, 1064.095);
        path.lineTo(319.5, 747.683);
        path.lineTo(470.836, 747.683);
        path.lineTo(573.502, 950.03296);
        path.curveTo(582.981, 969.256, 589.477, 983.527, 592.992, 992.95197);
        path.lineTo(594.323, 992.95197);
        path.curveTo(601.068, 977.61597, 608.16797, 962.72394, 615.623, 948.27496);
        path.lineTo(725.371, 747.79);
        path.lineTo(864.3, 747.79);
        path.lineTo(671.375, 1062.338);
        path.lineTo(869.2, 1382.263);
        path.lineTo(721.378, 1382.263);
        path.lineTo(602.79, 1160.158);
        path.curveTo(597.204, 1150.708, 592.464, 1140.782, 588.626, 1130.4979);
        path.lineTo(586.86896, 1130.4979);
        path.curveTo(583.39496, 1140.5729, 578.78595, 1150.22, 573.12994, 1159.2529);
        path.lineTo(451.02795, 1382.2639);
        path.lineTo(302.3, 1382.2639);
        path.closePath();
        g2d.setPaint(Color.WHITE);
        g2d.fill(path);

        path = new GeneralPath();
        // The last two tiles lie at x 1437.75 and beyond, clear of the front square, so drawing
        // them after it hides nothing of it.
        path.moveTo(2192.143, 0);
        path.lineTo(1437.75, 0);
        path.lineTo(1437.75, 532.5);
        path.lineTo(2289.75, 532.5);
        path.lineTo(2289.75, 97.607);
        path.curveTo(2289.75, 43.7, 2246.05, 0, 2192.143, 0);
        path.lineTo(2192.143, 0);
        path.closePath();
        g2d.setPaint(new Color(0x33C481));
        applyHighlight(g2d);
        g2d.fill(path);

        path = new GeneralPath();
        // The right-hand tile covers y 1065 to 1597.5 and reuses the middle band's colour.
        path.moveTo(1437.75, 1065);
        path.lineTo(2289.75, 1065);
        path.lineTo(2289.75, 1597.5);
        path.lineTo(1437.75, 1597.5);
        path.lineTo(1437.75, 1065);
        path.closePath();
        g2d.setPaint(new Color(0x107C41));
        applyHighlight(g2d);
        g2d.fill(path);
    }
}
