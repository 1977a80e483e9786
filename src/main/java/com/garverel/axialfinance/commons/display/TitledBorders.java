/*
 * Creates top-positioned titled borders whose title is padded with one space on each side. The
 * font is the one given, or the application's title font when none is given.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class TitledBorders {
    public static TitledBorder createTitledBorder(final String title) {
        return createTitledBorder(title, FontFactory.getTitleFont());
    }

    public static TitledBorder createTitledBorder(final String title, final Font font) {
        Border retVal = BorderFactory.createTitledBorder(" " + title + " ");
        // A null font leaves the look and feel's default title font in place.
        if (font != null) {
            ((TitledBorder) retVal).setTitleFont(font);
        }
        ((TitledBorder) retVal).setTitlePosition(TitledBorder.TOP);
        return (TitledBorder) retVal;
    }
}
