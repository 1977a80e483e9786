/*
 * Draws four vertical bars in a 16 by 16 grid. Each bar is a thin one-unit stem with a wider
 * three-unit block around its middle. The bars are filled from left to right, alternating between
 * primaryColor and secondaryColor. paintShape sets the paint before every fill, so each bar's
 * colour does not depend on the paint the Graphics2D had before.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icône d’un graphe en barres.
 */
public class BarsIcon extends ScalableIcon {
   /**
    * Paint of the first and third bars from the left.
    */
   private final Color primaryColor;
   /**
    * Paint of the second and fourth bars.
    */
   private final Color secondaryColor;

   /**
    * Passes the one colour as both paints, so the alternation has no visible effect and all four
    * bars match.
    */
   public BarsIcon(int width, int height, Color color) {
      this(width, height, color, color);
   }

   public BarsIcon(int width, int height, Color primaryColor, Color secondaryColor) {
      super(width, height);
      this.primaryColor = primaryColor;
      this.secondaryColor = secondaryColor;
   }

   @Override protected int getNaturalWidth() {
      return 16;
   }

   @Override protected int getNaturalHeight() {
      return 16;
   }

   @Override
   protected void paintShape(Graphics2D g) {
      // First bar: stem from x 1 to 2 spanning y 3 to 15, widened to x 0 to 3 between y 7 and 11.
      GeneralPath gp1 = new GeneralPath();
      gp1.moveTo(1.0, 3.0);
      gp1.lineTo(1.0, 7.0);
      gp1.lineTo(0.0, 7.0);
      gp1.lineTo(0.0, 11.0);
      gp1.lineTo(1.0, 11.0);
      gp1.lineTo(1.0, 15.0);
      gp1.lineTo(2.0, 15.0);
      gp1.lineTo(2.0, 11.0);
      gp1.lineTo(3.0, 11.0);
      gp1.lineTo(3.0, 7.0);
      gp1.lineTo(2.0, 7.0);
      gp1.lineTo(2.0, 3.0);
      gp1.closePath();
      g.setPaint(primaryColor);
      g.fill(gp1);
      // Second bar: stem from x 5 to 6 spanning y 2 to 14, widened to x 4 to 7 between y 6 and 12.
      GeneralPath gp4 = new GeneralPath();
      gp4.moveTo(5.0, 2.0);
      gp4.lineTo(5.0, 6.0);
      gp4.lineTo(4.0, 6.0);
      gp4.lineTo(4.0, 12.0);
      gp4.lineTo(5.0, 12.0);
      gp4.lineTo(5.0, 14.0);
      gp4.lineTo(6.0, 14.0);
      gp4.lineTo(6.0, 12.0);
      gp4.lineTo(7.0, 12.0);
      gp4.lineTo(7.0, 6.0);
      gp4.lineTo(6.0, 6.0);
      gp4.lineTo(6.0, 2.0);
      gp4.closePath();
      g.setPaint(secondaryColor);
      g.fill(gp4);
      // Third bar: stem from x 9 to 10 spanning y 4 to 16, reaching the bottom edge, widened to x
      // 8 to 11 between y 7 and 13.
      GeneralPath gp2 = new GeneralPath();
      gp2.moveTo(9.0, 4.0);
      gp2.lineTo(9.0, 7.0);
      gp2.lineTo(8.0, 7.0);
      gp2.lineTo(8.0, 13.0);
      gp2.lineTo(9.0, 13.0);
      gp2.lineTo(9.0, 16.0);
      gp2.lineTo(10.0, 16.0);
      gp2.lineTo(10.0, 13.0);
      gp2.lineTo(11.0, 13.0);
      gp2.lineTo(11.0, 7.0);
      gp2.lineTo(10.0, 7.0);
      gp2.lineTo(10.0, 4.0);
      gp2.closePath();
      g.setPaint(primaryColor);
      g.fill(gp2);
      // Fourth bar: stem from x 13 to 14 spanning y 0 to 13, starting at the top edge, widened to
      // x 12 to 15 between y 3 and 10.
      GeneralPath gp0 = new GeneralPath();
      gp0.moveTo(13.0, 0.0);
      gp0.lineTo(13.0, 3.0);
      gp0.lineTo(12.0, 3.0);
      gp0.lineTo(12.0, 10.0);
      gp0.lineTo(13.0, 10.0);
      gp0.lineTo(13.0, 13.0);
      gp0.lineTo(14.0, 13.0);
      gp0.lineTo(14.0, 10.0);
      gp0.lineTo(15.0, 10.0);
      gp0.lineTo(15.0, 3.0);
      gp0.lineTo(14.0, 3.0);
      gp0.lineTo(14.0, 0.0);
      gp0.closePath();
      g.setPaint(secondaryColor);
      g.fill(gp0);
   }
}
