/*
 * Draws a clipboard in one colour on a 16 by 16 grid. One compound path holds the board outline, a
 * round hole in the clip and a sheet cut-out. Four thin bars then stand for lines of text.
 * GeneralPath uses the non-zero winding rule by default, and the hole and the cut-out are traced
 * in the opposite direction to the outer outline, so both stay unpainted.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Icône d’un presse-papier.
 */
public class ClipboardIcon extends ScalableIcon {
   /**
    * Paint for the outline and the four bars.
    */
   private Color color;

   public ClipboardIcon(int width, int height, Color color) {
      super(width, height);
      this.color = color;
   }

   @Override protected int getNaturalWidth() {
      return 16;
   }

   @Override protected int getNaturalHeight() {
      return 16;
   }

   @Override protected void paintShape(Graphics2D g) {
      g.setPaint(color);
      GeneralPath gp7 = new GeneralPath();
      // Outer outline: the clip tab rises to y 0 between x 7 and 9, and the board spans x 2 to 14
      // and y 1 to 16 with rounded corners.
      gp7.moveTo(7.0, 0.0);
      gp7.curveTo(6.5286, -7.5e-07, 6.4714, 1.0, 6.0, 1.0);
      gp7.lineTo(3.0, 1.0);
      gp7.curveTo(2.5286, 1.0, 2.0, 1.52859, 2.0, 2.0);
      gp7.lineTo(2.0, 15.0);
      gp7.curveTo(2.0, 15.4714, 2.5286, 16.0, 3.0, 16.0);
      gp7.lineTo(13.0, 16.0);
      gp7.curveTo(13.4714, 16.0, 14.0, 15.4714, 14.0, 15.0);
      gp7.lineTo(14.0, 2.0);
      gp7.curveTo(14.0, 1.52859, 13.4714, 1.0, 13.0, 1.0);
      gp7.lineTo(10.0, 1.0);
      gp7.curveTo(9.5286, 1.0, 9.4714, 7.5e-07, 9.0, 0.0);
      gp7.closePath();
      // Clip hole: a circle of radius 0.75 centred at (8, 1.75), made of four cubic arcs.
      gp7.moveTo(8.0, 1.0);
      gp7.curveTo(8.414213, 1.0, 8.75, 1.3357865, 8.75, 1.75);
      gp7.curveTo(8.75, 2.1642137, 8.414213, 2.5, 8.0, 2.5);
      gp7.curveTo(7.5857863, 2.5, 7.25, 2.1642137, 7.25, 1.75);
      gp7.curveTo(7.25, 1.3357865, 7.5857863, 1.0, 8.0, 1.0);
      gp7.closePath();
      // Sheet cut-out from x 3 to 13 and y 2 to 15, its top pushed down to y 4 between x 5 and 11
      // where the clip sits.
      gp7.moveTo(3.0, 2.0);
      gp7.lineTo(4.0, 2.0);
      gp7.curveTo(4.74536, 2.0, 4.25464, 4.0, 5.0, 4.0);
      gp7.lineTo(11.0, 4.0);
      gp7.curveTo(11.7454, 4.0, 11.2546, 2.0, 12.0, 2.0);
      gp7.lineTo(13.0, 2.0);
      gp7.lineTo(13.0, 15.0);
      gp7.lineTo(3.0, 15.0);
      gp7.closePath();
      g.fill(gp7);
      // The bars are filled after the path and lie inside the unpainted sheet. The first three run
      // from x 4 to 12 at y 5, 7 and 9, and the last is half as long.
      g.fill(new Rectangle2D.Double(4.0, 5.0, 8.0, 1.0));
      g.fill(new Rectangle2D.Double(4.0, 7.0, 8.0, 1.0));
      g.fill(new Rectangle2D.Double(4.0, 9.0, 8.0, 1.0));
      g.fill(new Rectangle2D.Double(4.0, 11.0, 4.0, 1.0));
   }
}
