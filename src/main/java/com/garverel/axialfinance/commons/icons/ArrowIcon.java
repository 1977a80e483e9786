/*
 * Fills one closed seven-point outline in solid red. It is a bar from x 1 to 10 between y 3 and 6
 * that widens at x 10 into a triangular head with its tip at (14, 4.5), all inside the 15 by 9 box
 * the two size getters report.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icône d'une flèche rouge pointant vers la droite.
 */
public class ArrowIcon extends ScalableIcon {
   /**
    * The size passed up is fixed at the same 15 by 9 as the natural size, so callers cannot choose
    * a size for this icon.
    */
   public ArrowIcon() {
      super(15, 9);
   }

   @Override protected int getNaturalWidth() {
      return 15;
   }

   @Override protected int getNaturalHeight() {
      return 9;
   }

   @Override protected void paintShape(Graphics2D g) {
      g.setPaint(Color.RED);
      GeneralPath gp0 = new GeneralPath();
      gp0.moveTo(1.0f, 6.0f);
      gp0.lineTo(1.0f, 3.0f);
      gp0.lineTo(10.0f, 3.0f);
      gp0.lineTo(10.0, 0.5);
      gp0.lineTo(14.0, 4.5);
      gp0.lineTo(10.0, 8.5);
      gp0.lineTo(10.0f, 6.0f);
      gp0.closePath();
      g.fill(gp0);
   }
}
