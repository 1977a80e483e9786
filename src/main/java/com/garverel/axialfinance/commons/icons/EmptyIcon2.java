/*
 * A Swing Icon that takes up space but draws nothing: it reports the width and height it was given
 * (16 by 16 by default), and paintIcon leaves the graphics untouched.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class EmptyIcon2 implements Icon {

    private int height;

    private int width;

    public EmptyIcon2() {
        this(16, 16);
    }

    public EmptyIcon2(int width, int height) {
        this.height = height;
        this.width = width;
    }

    @Override
    public int getIconWidth() {
        return this.width;
    }

    @Override
    public int getIconHeight() {
        return this.height;
    }

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {

    }

}
