/*
 * Strokes three identical wavy lines, one above another, in a fixed blue on a 16-by-16 natural
 * grid; no color is taken from the caller. paintShape first sets the hint, paint and stroke on g,
 * then builds and draws each path, so all three lines share them.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

/**
 * Icon 'Wave Lines'.
 */
public class WaveLinesIcon extends ScalableIcon {

    public WaveLinesIcon(int width, int height){
        super(width, height);
    }

    /**
     * Return the natural (default) width of the icon.
     *
     * @return The natural width.
     */
    @Override
    protected int getNaturalWidth(){
        return 16;
    }

    /**
     * Return the natural (default) height of the icon.
     *
     * @return The natural height.
     */
    @Override
    protected int getNaturalHeight(){
        return 16;
    }

    /**
     * Paint the icon.
     *
     * @param g The graphics.
     */
    @Override
    protected void paintShape(Graphics2D g){
        GeneralPath path;

        // STROKE_PURE asks the renderer not to adjust stroke geometry to the pixel grid, so the
        // thin curves keep their exact shape.
        g.setRenderingHint(
                RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        // 0x2a7fff is red 42, green 127, blue 255, opaque.
        g.setPaint(new Color(0x2a7fff));
        // A 2-unit width with round caps makes each line, drawn from x 2 to 14, cover x 1 to 15,
        // inside the 16-unit grid.
        g.setStroke(new BasicStroke(2f,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_MITER,
                4f));

        path = new GeneralPath();
        path.moveTo(2, 13);
        path.curveTo(3.33349, 11.9998, 4.66683, 10.9998, 6.00052, 11.3338);
        path.curveTo(7.3342104, 11.667701, 8.70924, 13.3865, 10.0005, 13.7088);
        path.curveTo(11.2918, 14.0311, 12.6668, 12.9998, 14, 12);
        g.draw(path);
        // The bottom wave drawn above (starting at y 13) is this one shifted down 9, and the
        // middle one below (starting at 8.48075) is it shifted down 4.48075.
        path = new GeneralPath();
        path.moveTo(2, 4);
        path.curveTo(3.33349, 2.99988, 4.66683, 1.99988, 6.00052, 2.33382);
        path.curveTo(7.33421, 2.66777, 8.70924, 4.38656, 10.0005, 4.70886);
        path.curveTo(11.2918, 5.03116, 12.6668, 3.99988, 14, 3);
        g.draw(path);
        path = new GeneralPath();
        path.moveTo(2, 8.48075);
        path.curveTo(3.33349, 7.48063, 4.66683, 6.48063, 6.00052, 6.81457);
        path.curveTo(7.3342104, 7.14852, 8.70924, 8.86731, 10.0005, 9.18961);
        path.curveTo(11.2918, 9.5119095, 12.6668, 8.48063, 14, 7.4807496);
        g.draw(path);
    }
}
