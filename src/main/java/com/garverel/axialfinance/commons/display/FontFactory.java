/*
 * Provides shared Font instances, derived once at class initialisation from the default fonts of
 * fresh JLabel, JTabbedPane, JMenu and JComboBox components. Most are scaled or bolded versions of
 * the label font. Static fields initialise in textual order before any getter can run, so fields
 * declared after the getters are already set. Every no-argument getter, including the many named
 * for a screen use, returns one of these shared objects. The ratio methods derive a new font on
 * each call.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

public class FontFactory
{
    // base
    private static Font base = new JLabel().getFont();
    // bigger bold
    private static Font bold = base.deriveFont(Font.BOLD);
    /**
     * 1.3 times the bold size, for example 12 pt gives 15.6 pt. deriveFont with a float changes
     * the size, while deriveFont with an int changes the style.
     */
    private static Font boldLarge = bold.deriveFont(bold.getSize() * 1.3f);
    // tabs
    private static Font tabs;
    /**
     * The tab font comes from a JTabbedPane and is enlarged 1.2 times when the screen is wider
     * than 900 pixels, for example 12 pt becomes 14.4 pt. The screen size is read only once, here.
     */
    static
    {
        tabs = new JTabbedPane().getFont();
        if (Toolkit.getDefaultToolkit().getScreenSize().getWidth() > 900) tabs = tabs.deriveFont(tabs.getSize() * 1.2f);
    }
    // menu bold
    private static Font menuBold = new JMenu().getFont().deriveFont(Font.BOLD);
    // combo box bold
    private static Font comboBold = new JComboBox().getFont().deriveFont(Font.BOLD);
    // bigger
    private static Font large = base.deriveFont(base.getSize() * 1.1f);
    /**
     * Bold form of large, so 1.1 times base, for example 13.2 pt from 12 pt.
     */
    private static Font largeBold = large.deriveFont(Font.BOLD);
    /**
     * Derived with the same 1.1 factor as large, so it has the same size but is a separate
     * instance.
     */
    private static Font largeAlt = base.deriveFont(base.getSize() * 1.1f);
    // smaller
    private static Font small = base.deriveFont(base.getSize() * 0.92f);
    /**
     * Bold form of small, which is 0.92 times base, for example 11.04 pt from 12 pt.
     */
    private static Font smallBold = small.deriveFont(Font.BOLD);

    public static Font getBold()
    {
        return bold;
    }
    
    public static Font getBoldLarge()
    {
        return boldLarge;
    }
    
    public static Font getMenuBold()
    {
        return menuBold;
    }
    
    public static Font getTabs()
    {
        return tabs;
    }

    public static Font getComboBold()
    {
        return comboBold;
    }

    public static Font getLarge()
    {
        return large;
    }
    
    public static Font getBase()
    {
        return base;
    }
    
    public static Font getLargeAlt()
    {
        return largeAlt;
    }
    
    public static Font getSmallBold()
    {
        return smallBold;
    }
    
    public static Font getSmall()
    {
        return small;
    }
    
    /**
     * tiny and tinyBold are declared further down but are already set, since class initialisation
     * finishes before any static method runs.
     */
    public static Font getTiny()
    {
        return tiny;
    }
    
    public static Font getTinyBold()
    {
        return tinyBold;
    }
    
    public static Font getLargeBold()
    {
        return largeBold;
    }

    /**
     * 0.77 times base, for example 12 pt gives 9.24 pt.
     */
    private static Font tiny = base.deriveFont(base.getSize() * 0.77f);
    private static Font tinyBold = tiny.deriveFont(Font.BOLD);

    /**
     * 0.88 times base, for example 12 pt gives 10.56 pt.
     */
    private static Font compact = base.deriveFont(base.getSize() * 0.88f);
    
    public static Font getCompact()
    {
        return compact;
    }

    /**
     * Returns a new font at base size times ratio, for example 1.5 on 12 pt gives 18 pt. A ratio
     * of 1 gives base's size as a distinct object.
     */
    public static Font deriveScaled(float ratio)
    {
        return base.deriveFont(base.getSize() * ratio);
    }

    /**
     * Multiplies both ratios into one factor, for example 0.5 and 2 give the base size.
     */
    public static Font deriveScaled(float ratio1, float ratio2)
    {
        return base.deriveFont(base.getSize() * ratio1 * ratio2);
    }

    // The same fonts under the names the screens use for them.
    public static Font getLabelFont()
    {
        return base;
    }
    public static Font labelFont()
    {
        return base;
    }
    public static Font getDefaultFont()
    {
        return base;
    }
    public static Font defaultFont()
    {
        return base;
    }
    public static Font getTextFont()
    {
        return base;
    }
    public static Font getRegularFont()
    {
        return base;
    }
    public static Font regularFont()
    {
        return base;
    }
    public static Font getButtonFont()
    {
        return base;
    }
    public static Font getFieldFont()
    {
        return base;
    }
    public static Font getMessageFont()
    {
        return base;
    }
    public static Font getNotesFont()
    {
        return base;
    }
    public static Font getMenuFont()
    {
        return base;
    }
    public static Font getFont()
    {
        return base;
    }
    public static Font createFont()
    {
        return base;
    }
    /**
     * The names from here to the title names return the bold font at base size.
     */
    public static Font getValueFont()
    {
        return bold;
    }
    public static Font getHeaderFont()
    {
        return bold;
    }
    public static Font boldFont()
    {
        return bold;
    }
    public static Font getBoldFont()
    {
        return bold;
    }
    public static Font getHighlightFont()
    {
        return bold;
    }
    public static Font getEmphasisFont()
    {
        return bold;
    }
    public static Font getNoticeFont()
    {
        return bold;
    }
    public static Font getFirstColumnFont()
    {
        return bold;
    }
    /**
     * Title names return boldLarge, while the subtitle and medium-bold names return largeBold.
     */
    public static Font getTitleFont()
    {
        return boldLarge;
    }
    public static Font titleFont()
    {
        return boldLarge;
    }
    public static Font subtitleFont()
    {
        return largeBold;
    }
    public static Font getSansSerifMediumBold()
    {
        return largeBold;
    }
    public static Font getMediumFont()
    {
        return large;
    }
    public static Font getQuoteLabelFont()
    {
        return large;
    }
    /**
     * These names return small, the 0.92 font; marker and quarter use its bold form.
     */
    public static Font getSmallFont()
    {
        return small;
    }
    public static Font getHintFont()
    {
        return small;
    }
    public static Font getChartFont()
    {
        return small;
    }
    public static Font getTooltipFont()
    {
        return small;
    }
    public static Font getAxisFont()
    {
        return small;
    }
    public static Font getLevelLabelFont()
    {
        return small;
    }
    public static Font getLegendFont()
    {
        return small;
    }
    public static Font getDetailFont()
    {
        return small;
    }
    public static Font getSecondaryFont()
    {
        return small;
    }
    public static Font getHourFont()
    {
        return small;
    }
    public static Font getAnnotationFont()
    {
        return small;
    }
    public static Font getMarkerFont()
    {
        return smallBold;
    }
    public static Font getQuarterFont()
    {
        return smallBold;
    }
    /**
     * Date and tiny names return the 0.77 font; the badge uses its bold form.
     */
    public static Font getTinyFont()
    {
        return tiny;
    }
    public static Font getSmallDateFont()
    {
        return tiny;
    }
    public static Font getBadgeFont()
    {
        return tinyBold;
    }
    /** Base font scaled by the display ratio of a chart or table (1 = base size) */
    public static Font createFont(float ratio)
    {
        return deriveScaled(ratio);
    }

    public static Font createFont(float ratio1, float ratio2)
    {
        return deriveScaled(ratio1, ratio2);
    }

    /**
     * This and the following ratio names forward to deriveScaled, so each call yields a new font.
     */
    public static Font getFont(float ratio)
    {
        return deriveScaled(ratio);
    }

    public static Font fontForRatio(float ratio)
    {
        return deriveScaled(ratio);
    }

    public static Font scaleFont(float ratio)
    {
        return deriveScaled(ratio);
    }

    public static Font getScaledFont(float ratio1, float ratio2)
    {
        return deriveScaled(ratio1, ratio2);
    }

    public static Font scaledFont(float ratio1, float ratio2)
    {
        return deriveScaled(ratio1, ratio2);
    }
}
