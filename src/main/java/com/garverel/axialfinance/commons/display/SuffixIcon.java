/*
 * An icon that paints a byte value followed by "m" in a given font and color, inside a square box
 * whose side is twice the font size.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public class SuffixIcon implements Icon {

    private Font font;
    private byte prefix;
    private Color color;

    public SuffixIcon(byte prefix, Font font, Color color) {

        this.prefix = prefix;
        this.font = font;
        this.color = color;
    }

    @Override
    public int getIconHeight() {
        // A 12-point font gives a 24x24 icon, whatever the length of the text.
        return font.getSize() * 2;
    }

    @Override
    public int getIconWidth() {
        return font.getSize() * 2;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Concatenating the byte gives its decimal form, for example 5 gives "5m" and -3 gives
        // "-3m".
        String text = prefix + "m";

        // Works on a copy of the Graphics so that font, color and hint changes do not reach the
        // caller's context.
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setFont(font);
        Rectangle2D rect = g2.getFontMetrics().getStringBounds(text, g2);

        g2.setColor(color);

        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        // Draws from the left edge x with the baseline at y plus the string-bounds height minus 1,
        // using LCD subpixel text antialiasing.
        g2.drawString(text, x, (int) rect.getHeight() + y - 1);

    }

}
