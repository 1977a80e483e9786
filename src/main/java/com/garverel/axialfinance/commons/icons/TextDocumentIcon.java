/*
 * Fills, in the given color, a rounded square frame and a T-shaped mark inside it. The frame is
 * one path of two subpaths whose opposite directions leave the middle hollow. The mark is filled
 * as a separate path inside that hollow.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class TextDocumentIcon extends ScalableIcon {

    private final Color color;

    public TextDocumentIcon(int rootWidth, int rootHeight, Color color) {
        super(rootWidth, rootHeight);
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
        GeneralPath shape = new GeneralPath();
        // Outer rounded square covering the full 0 to 16 space with corner radius 2. Each control
        // point is offset 2 - 0.892 = 1.108, about 0.554 times the radius, which is the usual
        // quarter-circle factor.
        shape.moveTo(2.0, 0.0);
        shape.curveTo(0.892, 0.0, 0.0, 0.892, 0.0, 2.0);
        shape.lineTo(0.0, 14.0);
        shape.curveTo(0.0, 15.108, 0.892, 16.0, 2.0, 16.0);
        shape.lineTo(14.0, 16.0);
        shape.curveTo(15.108, 16.0, 16.0, 15.108, 16.0, 14.0);
        shape.lineTo(16.0, 2.0);
        shape.curveTo(16.0, 0.892, 15.108, 0.0, 14.0, 0.0);
        shape.lineTo(2.0, 0.0);
        shape.closePath();

        // Inner rounded square from 2 to 14 with radius 1 (control offset 0.554). It runs
        // clockwise on screen while the outer one runs counterclockwise. Under the default
        // non-zero winding rule the inside cancels to zero, so only a 2-unit frame is filled.
        shape.moveTo(3.0, 2.0);
        shape.lineTo(13.0, 2.0);
        shape.curveTo(13.554, 2.0, 14.0, 2.446, 14.0, 3.0);
        shape.lineTo(14.0, 13.0);
        shape.curveTo(14.0, 13.554, 13.554, 14.0, 13.0, 14.0);
        shape.lineTo(3.0, 14.0);
        shape.curveTo(2.446, 14.0, 2.0, 13.554, 2.0, 13.0);
        shape.lineTo(2.0, 3.0);
        shape.curveTo(2.0, 2.446, 2.446, 2.0, 3.0, 2.0);
        shape.closePath();
        g.fill(shape);

        //letter
        GeneralPath letter = new GeneralPath();
        // The stem (x 6.995 to 9.005) and the bar (x 4.631 to 11.369) are both centred on x = 8.
        // The bar spans y 4 to 5.526, and the stem continues down to y 12.
        letter.moveTo(6.995295, 12.000015);
        letter.lineTo(6.995295, 5.525847);
        letter.lineTo(4.6312833, 5.525847);
        letter.lineTo(4.6312833, 3.9999847);
        letter.lineTo(11.368717, 3.9999847);
        letter.lineTo(11.368717, 5.525847);
        letter.lineTo(9.004705, 5.525847);
        letter.lineTo(9.004705, 12.000015);
        letter.closePath();
        g.fill(letter);
    }    
}
