/*
 * Checks installed fonts by name and loads TrueType files bundled as class-path resources,
 * optionally registering them with the local graphics environment so Font constructors can find
 * them by name.
 */
package com.garverel.commun.ui;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontUtils
{
    public static boolean hasFont(String fontName)
    {
        for (Font font : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts())
        {
            // Case-sensitive substring match, so a partial name matches any face that contains it.
            if (font.getName().contains(fontName))
            {
                return true;
            }
        }
        return false;
    }
    
    public static void registerFonts(String baseName, String... weights) throws FontFormatException, IOException
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // All weights load before the first registration, so one failing file leaves none
        // registered.
        for (Font font : loadFonts(baseName, weights))
        {
            ge.registerFont(font);
        }
    }
    
    public static List<Font> loadFonts(String baseName, String... weights) throws IOException, FontFormatException
    {
        List<Font> fonts = new ArrayList<>();
        ClassLoader loader = FontUtils.class.getClassLoader();
        for (String weight : weights)
        {
            // Base "Body" with weight "Bold" reads fonts/Body-Bold.ttf from the class path root.
            fonts.add(Font.createFont(Font.TRUETYPE_FONT, loader.getResourceAsStream("fonts/" + baseName + "-" + weight + ".ttf")));
        }
        return fonts;
    }
}
