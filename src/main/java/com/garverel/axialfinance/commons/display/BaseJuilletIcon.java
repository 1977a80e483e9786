/*
 * An icon that draws the text "Base Juillet" in a given font and color, prefixed by the month
 * count when that count is above 1. The reported size is a square twice the font size whatever the
 * text length, so the drawn text can run past the reported width.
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

public class BaseJuilletIcon implements Icon {
    private Font font;
    private Color color;
    private byte months;

    public BaseJuilletIcon(byte months, Font font, Color color) {
        this.months = months;
        this.font = font;
        this.color = color;
    }

    @Override
    public int getIconHeight() {
        return font.getSize() * 2;
    }

    @Override
    public int getIconWidth() {
        return font.getSize() * 2;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        String text;
        // A count of 1 or less, including 0 or a negative byte, gives the plain label; 3 gives "3m
        // - Base Juillet".
        if (this.months > 1) {
            text = this.months + "m - Base Juillet";
        } else {
            text = "Base Juillet";
        }
        // Drawing on a copy keeps the font, color and hint changes off the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setFont(font);
        Rectangle2D textBounds =
                g2.getFontMetrics().getStringBounds(text, g2);
        g2.setColor(color);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        // The baseline sits one pixel above y plus the text height, so the top of the text lands
        // near y.
        g2.drawString(text, x, y + (int) textBounds.getHeight() - 1);

    }
}
