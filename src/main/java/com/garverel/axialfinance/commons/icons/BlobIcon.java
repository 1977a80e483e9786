/*
 * Paints, on a 483 by 521 grid, three filled, roughly circular discs of shrinking size. They step
 * from the upper right towards the centre in one fixed colour. A band with a branching leg in a
 * second fixed colour then covers the lower left. Both colours are built into paintShape, which is
 * why the constructor takes only a size.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icône composée de trois disques et d'une forme en croix.
 */
public class BlobIcon extends ScalableIcon {
   public BlobIcon(int width, int height) {
      super(width, height);
   }

   @Override protected int getNaturalWidth() {
      return 483;
   }

   @Override protected int getNaturalHeight() {
      return 521;
   }

   @Override protected void paintShape(Graphics2D g) {
      // Color(int) reads the value as packed RGB with full opacity; all three discs share it.
      g.setPaint(new Color(14344785));
      // Largest disc, about 170 units across, centred near (396, 86), with its top touching y 0.
      GeneralPath gp2 = new GeneralPath();
      gp2.moveTo(414.706, 1.914);
      gp2.curveTo(461.656, 11.886999, 491.62598, 58.028, 481.667, 104.976);
      gp2.curveTo(471.697, 151.929, 425.546, 181.91199, 378.604, 171.935);
      gp2.curveTo(331.642, 161.972, 301.67, 115.83, 311.64, 68.875);
      gp2.curveTo(321.607, 21.924, 367.751, -8.057, 414.706, 1.914);
      gp2.closePath();
      g.fill(gp2);
      // Middle disc, about 115 across, centred near (336, 218).
      GeneralPath gp1 = new GeneralPath();
      gp1.moveTo(348.809, 160.838);
      gp1.curveTo(380.63, 167.59799, 400.957, 198.88199, 394.21198, 230.715);
      gp1.curveTo(387.43896, 262.548, 356.17297, 282.86798, 324.33698, 276.106);
      gp1.curveTo(292.50198, 269.352, 272.17697, 238.06699, 278.94296, 206.236);
      gp1.curveTo(285.701, 174.407, 316.983, 154.084, 348.809, 160.838);
      gp1.closePath();
      g.fill(gp1);
      // Smallest disc, about 78 across, centred near (273, 292).
      GeneralPath gp0 = new GeneralPath();
      gp0.moveTo(281.06, 253.098);
      gp0.curveTo(302.543, 257.64902, 316.268, 278.771, 311.712, 300.26102);
      gp0.curveTo(307.134, 321.74603, 286.02402, 335.45703, 264.532, 330.901);
      gp0.curveTo(243.04701, 326.336, 229.32802, 305.228, 233.88602, 283.74);
      gp0.curveTo(238.456, 262.248, 259.576, 248.532, 281.06, 253.098);
      gp0.closePath();
      g.fill(gp0);
      // Second packed RGB value, used only for the band below.
      g.setPaint(new Color(21647));
      // Ten-point outline: a band runs from the top-left points (2.3, 174.6) and (91.7, 174.6)
      // down to the bottom right, ending between x 348.5 and 437.9 at y 520.8. A second leg
      // branches off at y 346.5 towards (0, 520.7), and the notch between the two legs peaks at
      // (218.9, 391.2).
      GeneralPath gp11 = new GeneralPath();
      gp11.moveTo(89.436, 520.739);
      gp11.lineTo(218.946, 391.246);
      gp11.lineTo(348.481, 520.758);
      gp11.lineTo(437.912, 520.758);
      gp11.lineTo(263.666, 346.52);
      gp11.lineTo(218.946, 301.803);
      gp11.lineTo(91.709, 174.568);
      gp11.lineTo(2.271, 174.568);
      gp11.lineTo(174.228, 346.52);
      gp11.lineTo(0.0, 520.739);
      gp11.closePath();
      g.fill(gp11);
   }
}
