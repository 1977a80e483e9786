/*
 * Draws an alarm bell in one colour on a 460 by 460 grid. It first fills two shapes: a rounded
 * piece under the bell and the bell body. It then strokes two curved marks, one on each side. The
 * fills come before setStroke, and only the draw calls use the stroke, so the 30-unit round stroke
 * affects the two marks alone.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icône d'un signal de réveil s'apprêtant à sonner.
 */
public class BellIcon extends ScalableIcon {
   /**
    * Single paint used for both fills and both stroked marks.
    */
   private Color color;

   public BellIcon(int width, int height, Color color) {
      super(width, height);
      this.color = color;
   }

   @Override protected int getNaturalWidth() {
      return 460;
   }

   @Override protected int getNaturalHeight() {
      return 460;
   }

   @Override protected void paintShape(Graphics2D g) {
      g.setPaint(color);
      // Rounded piece under the body: curves run from (175.2, 404.5) down to the lowest point
      // (229.7, 459.3) and back up to (284.1, 404.5), closed by a straight top edge.
      GeneralPath gp3 = new GeneralPath();
      gp3.moveTo(175.216, 404.514);
      gp3.curveTo(175.215, 404.634, 175.207, 404.75302, 175.207, 404.87302);
      gp3.curveTo(175.207, 434.95102, 199.59, 459.334, 229.668, 459.334);
      gp3.curveTo(259.746, 459.334, 284.129, 434.95102, 284.129, 404.87302);
      gp3.curveTo(284.129, 404.75302, 284.121, 404.634, 284.12, 404.514);
      gp3.closePath();
      g.fill(gp3);
      // Bell body, centred near x 229.7: flared sides end in a rounded base edge at y 375.132, and
      // a narrow stem rises from about y 52 to a rounded top at y 0.
      GeneralPath gp0 = new GeneralPath();
      gp0.moveTo(403.549, 336.438);
      gp0.curveTo(355.00024, 290.0, 355.00024, 265.0, 354.534, 174.606);
      gp0.curveTo(354.534, 114.025, 311.39, 63.527, 254.153, 52.147);
      gp0.lineTo(254.153, 24.485);
      gp0.curveTo(254.152, 10.963, 243.19, 0.0, 229.667, 0.0);
      gp0.curveTo(216.144, 0.0, 205.182, 10.963, 205.182, 24.485);
      gp0.lineTo(205.182, 52.148);
      gp0.curveTo(147.945, 63.529, 104.801, 114.027, 104.801, 174.607);
      gp0.curveTo(105.00025, 265.0, 105.00025, 290.0, 55.786, 336.439);
      gp0.curveTo(50.623, 344.023, 50.077, 353.84, 54.367, 361.94998);
      gp0.curveTo(58.657, 370.05997, 67.079, 375.132, 76.254, 375.132);
      gp0.lineTo(383.08, 375.132);
      gp0.curveTo(392.25497, 375.132, 400.677, 370.059, 404.96698, 361.94998);
      gp0.curveTo(409.25797, 353.839, 408.71097, 344.02197, 403.54898, 336.438);
      gp0.closePath();
      g.fill(gp0);
      // Width 30 with round caps and joins; the miter limit of 4 only applies to mitered joins, so
      // it has no effect here.
      g.setStroke(new BasicStroke(30f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
      GeneralPath gp2 = new GeneralPath();
      // Right mark, curving from (317.5, 23.4) out to (405, 175); the left mark below mirrors it
      // about x 230, since 460 − 317.5 = 142.5 and 460 − 405 = 55. Half the 30-unit stroke extends
      // 15 units beyond each path, so the marks reach x 40 and x 420.
      gp2.moveTo(317.5, 23.445_559);
      gp2.curveTo(371.645_17, 54.706_295, 405.0, 112.478_52, 405.0, 175.0);
      g.draw(gp2);
      GeneralPath gp1 = new GeneralPath();
      gp1.moveTo(55.0, 175.000_44);
      gp1.curveTo(55.0, 112.478_966, 88.354_81, 54.706_738, 142.5, 23.445_997);
      g.draw(gp1);
   }
}
