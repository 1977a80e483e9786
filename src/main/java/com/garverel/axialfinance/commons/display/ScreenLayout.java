/*
 * Computes layout sizes once, when the class loads, from the default screen size. Cell width, row
 * height, gap and two column widths step up with the screen height, and the side panel width steps
 * up with the screen width. The fields are public and mutable, and they keep the screen size seen
 * at first use.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.Dimension;
import java.awt.Toolkit;

public class ScreenLayout {
    public static int screenWidth;
    public static int screenHeight;
    public static int sideWidth;
    public static int cellWidth;
    public static int rowHeight;
    public static int gap;
    public static int wideWidth;
    public static int narrowWidth;

    static {
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        Dimension screenSize = toolkit.getScreenSize();
        screenWidth = screenSize.width;
        screenHeight = screenSize.height;

        // Sizes grow with the screen height
        if (screenHeight < 700) {
            cellWidth = 68;
            rowHeight = 16;
            gap = 2;
            wideWidth = 130;
            narrowWidth = 70;
        } else if (screenHeight < 800) {
            cellWidth = 80;
            rowHeight = 20;
            gap = 5;
            wideWidth = 160;
            narrowWidth = 90;
        } else if (screenHeight < 900) {
            cellWidth = 85;
            rowHeight = 22;
            gap = 8;
            wideWidth = 180;
            narrowWidth = 105;
        } else if (screenHeight < 1000) {
            cellWidth = 100;
            rowHeight = 22;
            gap = 10;
            wideWidth = 200;
            narrowWidth = 120;
        } else {
            cellWidth = 100;
            rowHeight = 22;
            gap = 12;
            wideWidth = 200;
            narrowWidth = 120;
        }

        // If the screen is small, make the side menu small, too
        if (screenWidth <= 800) {
            sideWidth = 135;
        } else if (screenWidth <= 1024) {
            sideWidth = 190;
        } else if (screenWidth <= 1152) {
            sideWidth = 210;
        } else if (screenWidth <= 1400) {
            sideWidth = 220;
        } else {
            sideWidth = 280;
        }
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
