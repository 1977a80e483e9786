/*
 * Fills the same upward chevron in one colour twice on a 24 by 24 grid, with the second copy 8
 * units below the first. The translations are applied to the Graphics2D with transform(), so each
 * one adds to the previous shift.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Icône d'un double chevron.
 */
public class ChevronIcon extends ScalableIcon {
   /**
    * Paint for both chevrons.
    */
   private Color color;

   public ChevronIcon(int width, int height, Color color) {
      super(width, height);
      this.color = color;
   }

   @Override protected int getNaturalWidth() {
      return 24;
   }

   @Override protected int getNaturalHeight() {
      return 24;
   }

   @Override protected void paintShape(Graphics2D g) {
      GeneralPath gp0 = new GeneralPath();
      // Chevron with its apex at (12, 6.74) and its inner corner at (12, 10.98).
      gp0.moveTo(3.0001206, 15.737453);
      gp0.lineTo(5.1150923, 17.852425);
      gp0.lineTo(12.0, 10.982517);
      gp0.lineTo(18.884909, 17.852425);
      gp0.lineTo(20.99988, 15.737453);
      gp0.lineTo(12.0, 6.7375746);
      gp0.closePath();
      g.setPaint(color);
      double offset = 8.0;
      // The first copy moves up by 1 + 8/2 = 5, putting its apex at 1.74. The later +8 leaves the
      // second copy 3 below the path's own place, so its lowest points reach 20.85.
      g.transform(AffineTransform.getTranslateInstance(0.0, -1.0));
      g.transform(AffineTransform.getTranslateInstance(0.0, -offset / 2));
      g.fill(gp0);
      g.transform(AffineTransform.getTranslateInstance(0.0, offset));
      g.fill(gp0);
   }
}
