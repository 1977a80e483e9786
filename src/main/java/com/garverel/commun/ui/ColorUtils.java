/*
 * Static helpers that derive, compare and mix java.awt colors through RGB channel arithmetic or an
 * HSB round trip. Each derived color is built from red, green and blue only, so any alpha in the
 * input is dropped.
 */
package com.garverel.commun.ui;

import java.awt.Color;

public class ColorUtils
{
    //Return a color that is a 'shade' lighter than initialcolor.
     //shade varies from 0.0 (no change) to 1.0 (lightest)
     public static Color lighten(Color initialcolor, float shade)
     {
           int newred,newgreen,newblue;
        int oldred = initialcolor.getRed();
        int oldgreen = initialcolor.getGreen();
        int oldblue = initialcolor.getBlue();
           // Each channel moves toward 255 by the shade fraction: red 100 at shade 0.5 gives 255 -
           // 155 * 0.5 = 177.5, truncated to 177; a shade outside 0 to 1 can produce channels the
           // Color constructor rejects.
           newred = (int)(255 - (255 - oldred)*(1 - shade));
           newgreen = (int)(255 - (255 - oldgreen)*(1 - shade));
           newblue = (int)(255 - (255 - oldblue)*(1 - shade));
           return new Color(newred,newgreen,newblue);
     }
     
     public static Color saturate(Color initialcolor, float saturation)
     {
        int oldred = initialcolor.getRed();
        int oldgreen = initialcolor.getGreen();
        int oldblue = initialcolor.getBlue();
        
        float newhsb[] = new float[3];
        Color.RGBtoHSB(oldred, oldgreen, oldblue, newhsb);
        // Saturation is scaled by (1 + saturation), so 0.5 raises 0.4 to 0.6; values above 1 are
        // capped at 1.
        newhsb[1] = Math.min(1f, newhsb[1] * (1 + saturation));
        // HSBtoRGB returns a packed int, and new Color(int) ignores its alpha byte.
        final int newRGB = Color.HSBtoRGB(newhsb[0], newhsb[1], newhsb[2]);
           return new Color(newRGB);
     }
    
    public static double luminance(Color color)
    {
        // The weights sum to 1, so the result stays within 0 to 255; pure green (0, 255, 0) scores
        // about 149.7.
        return 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
    }
    
    public static boolean isLight(Color color)
    {
        // These are reference checks; equal colors held in other objects fall through to the
        // average below, which gives the same answer for white and black.
        if (color == Color.WHITE)
            return true;
        else if (color == Color.BLACK)
            return false;
        
        final double averageRGB = (color.getGreen() + color.getRed() + color.getBlue() ) / 3.;
        // A plain channel average, not luminance(): (200, 100, 160) averages 153.3 and counts as
        // light.
        final boolean light = averageRGB >= 150;
        
        return light;
    }
    
    public static boolean isDark(Color color)
    {
        return !isLight(color);
    }
    
    public static boolean hasContrast(Color color1, Color color2)
    {
        final double l1 = luminance(color1);
        final double l2 = luminance(color2);
        
        // Black against (30, 30, 30) differs by about 30 and has contrast; (30, 30, 30) against
        // (45, 45, 45) differs by about 15 and does not.
        return Math.abs(l2 -l1) > 20;
    }
    
    public static Color grayscale(Color color)
    {
        int luminance = (int) luminance(color);
        
        return new Color(luminance, luminance, luminance);
    }
    
    
    /**
     * Blends 2 colors.
     * 
     * @param c2Weight color 2 weight between 0. (c1 only) and 1.0. (c2 only)
     */
    public static Color blend(Color c1, Color c2, float c2Weight)
    {
          // Per-channel linear mix, truncated: black and (200, 100, 50) at weight 0.25 give (50,
          // 25, 12).
          int r = (int) (c1.getRed()*(1-c2Weight)+c2.getRed()*c2Weight);
          int g = (int) (c1.getGreen()*(1-c2Weight)+c2.getGreen()*c2Weight);
          int b = (int) (c1.getBlue()*(1-c2Weight)+c2.getBlue()*c2Weight);
          return new Color(r, g, b);
  }
}
