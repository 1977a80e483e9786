/*
 * Holds the application's fixed colors as static fields exposed through getters. Three helpers
 * pick a color at run time: one from the look and feel's tabbed-pane key, one from the sign of a
 * value, and one for button icons based on the look and feel or on a default button's brightness.
 * Color objects are immutable, so the same shared instances can be returned to every caller.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.UIManager;

import com.garverel.commun.ui.ColorUtils;

public class ColorPalette {
    /**
     * colorForValue also returns this color for positive values, so changing it recolors both
     * uses.
     */
    private static Color positiveText = new Color(0, 140, 0);
    private static Color mintWhite = new Color(235, 247, 235);
    private static Color darkGreen = new Color(0, 128, 0);
    private static Color palePink = new Color(0xff, 0xef, 0xef);
    private static Color lightPink = new Color(0xff, 0xdd, 0xde);
    private static Color paleRose = new Color(0xff, 0xed, 0xee);
    private static Color red = new Color(0xf8, 0x00, 0x00);
    private static Color navy = new Color(0x0a, 0x0a, 0x7c);
    private static Color darkNavy = new Color(0x0, 0x0, 0x80);
    private static Color paleBlue = new Color(0xd3, 0xef, 0xff);
    private static Color lightBlue = new Color(0xdd, 0xed, 0xfb);
    private static Color softBlue = new Color(0xe3, 0xed, 0xf7);
    private static Color offWhite = new Color(250, 250, 250);
    private static Color silver = new Color(192, 192, 192);
    private static Color lightGray = new Color(240, 240, 240);

    private static Color lightGreen = new Color(205, 233, 212);

    private static Color veryPaleGreen = new Color(235, 255, 235);

    private static Color paleGreen = new Color(223, 241, 228);

    private static Color brightGreen = new Color(0, 182, 0);

    private static Color mediumGreen = new Color(0, 160, 0);

    private static Color vividGreen = new Color(0, 192, 0);
    private static Color gray = new Color(0xe7, 0xe7, 0xe7);
    private static Color paleYellow = new Color(0xff, 0xff, 0xdf);
    private static Color yellow = new Color(0xFA, 0xFF, 0xC5);

    public static Color getPositiveText() {
        return positiveText;
    }

    public static Color getNavy() {
        return navy;
    }

    public static Color getOffWhite() {
        return offWhite;
    }

    public static Color getSilver() {
        return silver;
    }

    public static Color getLightGray() {
        return lightGray;
    }

    public static Color getPaleBlue() {
        return paleBlue;
    }

    public static Color getDarkNavy() {
        return darkNavy;
    }

    public static Color getLightBlue() {
        return lightBlue;
    }

    public static Color getSoftBlue() {
        return softBlue;
    }

    public static Color getBrightGreen() {
        return brightGreen;
    }

    public static Color getVeryPaleGreen() {
        return veryPaleGreen;
    }

    public static Color getMediumGreen() {
        return mediumGreen;
    }

    public static Color getVividGreen() {
        return vividGreen;
    }

    public static Color getMintWhite() {
        return mintWhite;
    }

    public static Color getGray() {
        return gray;
    }

    public static Color getPaleYellow() {
        return paleYellow;
    }

    public static Color getYellow() {
        return yellow;
    }

    public static Color getPalePink() {
        return palePink;
    }

    public static Color getLightGreen() {
        return lightGreen;
    }

    public static Color getLightPink() {
        return lightPink;
    }

    public static Color getPaleGreen() {
        return paleGreen;
    }

    public static Color getPaleRose() {
        return paleRose;
    }

    public static Color getRed() {
        return red;
    }

    public static Color getDarkGreen() {
        return darkGreen;
    }

    /**
     * Returns whatever the current look and feel stores under this key, or null if it defines
     * none.
     */
    public static Color getTabContentColor() {
        return UIManager.getColor("TabbedPane.contentAreaColor");
    }

    /**
     * Maps the sign to a color. For example, 0.5 gives positiveText (0,140,0), -0.1 gives
     * Color.RED, and 0, -0.0 and NaN give BLACK, because both comparisons are false for them.
     */
    public static Color colorForValue(double value) {

        //couleur variation
        if (value > 0) {
            return positiveText;
        } else if (value < 0) {
            return Color.RED;
        } else {
            return Color.BLACK;
        }

    }

    /**
     * Prefers the look and feel's icon color. Without one, it checks a freshly built button's
     * default background: a light background gets mid-gray 0x646464, and a dark one gets that
     * button's default foreground.
     */
    public static Color getButtonIconColor() {

        Color color = UIManager.getColor("Button.iconForeground");
        if (color != null)
            return color;
        else {
            // Each call without a look-and-feel value builds one new JButton to read the default
            // colors, or two on the dark branch.
            if (ColorUtils.isLight(new JButton().getBackground()))
                return new Color(0x646464);
            else
                return new JButton().getForeground();
        }
    }
}
