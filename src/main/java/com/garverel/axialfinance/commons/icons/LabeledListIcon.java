/*
 * Fills three stacked shapes in one colour. When a label is given, it also draws that text to
 * their right in an 11-point font read from a bundled TrueType resource. The label also decides
 * the natural width: 26 with text, 20 without.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;

public class LabeledListIcon extends ScalableIcon {
    private Color fillColor;
    /**
     * Null means no text: the natural width drops to 20 and paintShape skips the text step.
     */
    private String label;
    public LabeledListIcon(int width, int height, Color fillColor, String label) {
        super(width, height);
        this.fillColor = fillColor;
        this.label = label;
    }

    @Override
    protected int getNaturalWidth() {
        return label != null ? 26 : 20;
    }

    @Override
    protected int getNaturalHeight() {
        return 20;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        // The top shape is a four-point diamond. The two below are six-point chevrons, each
        // repeating the one above it 3.601 units lower (11.523 to 15.124).
        GeneralPath path = new GeneralPath();
        path.moveTo (17.672, 6.387);
        path.lineTo (9.998, 2.028);
        path.lineTo (2.328, 6.387);
        path.lineTo (9.998, 10.770);
        path.closePath ();
        path.moveTo (9.998, 11.523);
        path.lineTo (4.828, 8.567);
        path.lineTo (2.328, 9.988);
        path.lineTo (9.998, 14.370);
        path.lineTo (17.672, 9.988);
        path.lineTo (15.172, 8.567);
        path.closePath ();
        path.moveTo (9.998, 15.124);
        path.lineTo (4.828, 12.168);
        path.lineTo (2.328, 13.589);
        path.lineTo (9.998, 17.972);
        path.lineTo (17.672, 13.589);
        path.lineTo (15.172, 12.168);
        path.closePath ();

        g.setColor(this.fillColor);
        g.fill(path);

        if(label != null) {
            // The local TextLayout shadows the label field, so the string has to be read through
            // this.label.
            TextLayout label = new TextLayout(this.label, loadFont().deriveFont(11f), g.getFontRenderContext());
            // For text bounds height h, the baseline is at 20 − (20 − h) / 2 + 1. For h = 8 that
            // gives 20 − 6 + 1 = 15. The x position of 19 starts the text just past the shapes,
            // which end at 17.672.
            label.draw(g, 19, (float)(20 - ((20-label.getBounds().getHeight())/2)) + 1);/*+1f is an offset for the visual alignment*/
        }
    }
    /**
     * Opens the font resource again on every call. Font.createFont yields a 1-point font, which is
     * why the caller derives the 11-point size. A format or read error falls back to bold 11-point
     * Dialog.
     */
    private Font loadFont() {
        try (InputStream in = getClass().getResourceAsStream("/fonts/roboto/Roboto-Black.ttf")) {
            return Font.createFont(Font.TRUETYPE_FONT, in);
        } catch (FontFormatException | IOException e) {
            return new Font("Dialog", Font.BOLD, 11);
        }
    }
}
