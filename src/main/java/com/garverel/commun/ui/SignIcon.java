package com.garverel.commun.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Small box with a plus or minus sign, as used for the expand and collapse handles of trees.
 */
public class SignIcon implements Icon {
    private static final int SIZE = 9;
    private final char sign;

    /**
     * @param sign '+' or '-'
     */
    public SignIcon(char sign) {
        this.sign = sign;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(Color.WHITE);
        // The fill is one pixel smaller than the outline, so the grey border drawn next covers the
        // full 9 pixels.
        g.fillRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.GRAY);
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.BLACK);
        // With SIZE 9 the bar runs from 2 to 6 at the middle (4), leaving one clear pixel inside
        // the border. Any sign other than '+' draws a minus.
        g.drawLine(x + 2, y + SIZE / 2, x + SIZE - 3, y + SIZE / 2);
        if (sign == '+') {
            g.drawLine(x + SIZE / 2, y + 2, x + SIZE / 2, y + SIZE - 3);
        }
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
