/*
 * Draws, in one colour on a 16 by 16 grid, a page outline with a cut top-right corner. A
 * right-pointing arrow leaves the page through a gap in its right side. The page and the arrow are
 * two paths filled one after the other.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icône de l'action d'exportation de données.
 */
public class ExportIcon extends ScalableIcon {
   private final Color color;

   public ExportIcon(int width, int height, Color color) {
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
      // One non-crossing loop that goes round the outside and back along the inside. This fills a
      // 2-unit border and leaves the page interior from x 2 to 10 empty. The right border is cut
      // open between y 7 and 11.
      GeneralPath gp2 = new GeneralPath();
      gp2.moveTo(0.0, 1.0);
      gp2.lineTo(0.0, 15.0);
      gp2.curveTo(0.0, 15.471405, 0.5285955, 16.0, 1.0, 16.0);
      gp2.lineTo(11.0, 16.0);
      gp2.curveTo(11.471405, 16.0, 12.0, 15.471405, 12.0, 15.0);
      gp2.lineTo(12.0, 11.0);
      gp2.lineTo(10.0, 11.0);
      gp2.lineTo(10.0, 14.0);
      gp2.lineTo(2.0, 14.0);
      gp2.lineTo(2.0, 2.0);
      // Corner fold: the inner edge drops from (7, 2) to y 5 and turns right to x 10, matching the
      // diagonal outer edge from (12, 4) to (8, 0).
      gp2.lineTo(7.0, 2.0);
      gp2.lineTo(7.0, 4.0);
      gp2.curveTo(7.0, 4.4714046, 7.5285954, 5.0, 8.0, 5.0);
      gp2.lineTo(10.0, 5.0);
      gp2.lineTo(10.0, 7.0);
      gp2.lineTo(12.0, 7.0);
      gp2.lineTo(12.0, 4.0);
      gp2.lineTo(8.0, 0.0);
      gp2.lineTo(1.0, 0.0);
      gp2.curveTo(0.5285955, 0.0, 0.0, 0.5285955, 0.0, 1.0);
      gp2.closePath();
      g.fill(gp2);
      GeneralPath gp1 = new GeneralPath();
      // Arrow: a 2-unit shaft from x 5 to 13 between y 8 and 10 passes through the border gap, and
      // its head spans y 6 to 12 with its tip at (16, 9).
      gp1.moveTo(5.0, 8.0);
      gp1.lineTo(13.0, 8.0);
      gp1.lineTo(13.0, 6.0);
      gp1.lineTo(16.0, 9.0);
      gp1.lineTo(13.0, 12.0);
      gp1.lineTo(13.0, 10.0);
      gp1.lineTo(5.0, 10.0);
      gp1.closePath();
      g.fill(gp1);
   }
}
