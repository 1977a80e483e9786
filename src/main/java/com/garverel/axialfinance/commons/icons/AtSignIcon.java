/*
 * Draws one solid-colour glyph from two closed subpaths inside a 17 by 17 coordinate box, which
 * the natural-size methods report to ScalableIcon. The constructor passes width and height to the
 * base class and keeps the colour here. The colour is the only paint used, and a single fill draws
 * the whole figure.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class AtSignIcon extends ScalableIcon {

  private Color color;

  public AtSignIcon(int width, int height, Color color) {
    super(width, height);
    this.color = color;
  }

  @Override
  protected int getNaturalWidth() {
    // The path coordinates span about 0.63 to 16.37 across and 0.5 to 16.5 down, so this 17-unit
    // size leaves roughly half a unit of margin on each side. Changing it without rescaling the
    // coordinates shifts that margin.
    return 17;
  }

  @Override
  protected int getNaturalHeight() {
    return 17;
  }

  @Override
  protected void paintShape(Graphics2D g) {
    g.setPaint(color);
    // A default GeneralPath uses the non-zero winding rule. Whether the second subpath shows as a
    // hole or as extra ink therefore depends on its direction relative to the first, and reversing
    // either point order can change the result.
    GeneralPath path = new GeneralPath();
    path.moveTo(12.3378, 4.6677);
    path.lineTo(11.733, 9.62715);
    path.curveTo(11.6963, 9.95704, 11.678, 10.243, 11.678, 10.4849);
    path.curveTo(11.678, 10.8074, 11.821, 10.9687, 12.1069, 10.9687);
    path.curveTo(12.62, 10.9687, 13.1259, 10.6352, 13.6244, 9.96804);
    path.curveTo(14.1229, 9.30092, 14.3722, 8.46151, 14.3722, 7.44983);
    path.curveTo(14.3722, 5.96896, 13.837, 4.74467, 12.7667, 3.77698);
    path.curveTo(11.6963, 2.80195, 10.3841, 2.31443, 8.8299, 2.31443);
    path.curveTo(7.15109, 2.31443, 5.73253, 2.90825, 4.57423, 4.09588);
    path.curveTo(3.41592, 5.28351, 2.83677, 6.75704, 2.83677, 8.51649);
    path.curveTo(2.83677, 10.144, 3.3756, 11.5625, 4.45326, 12.7722);
    path.curveTo(5.53826, 13.9818, 7.06311, 14.5866, 9.02783, 14.5866);
    path.curveTo(9.563, 14.5866, 10.1788, 14.5279, 10.8753, 14.4107);
    path.curveTo(11.579, 14.286, 12.5321, 13.9195, 13.7344, 13.311);
    path.lineTo(14.4601, 15.1254);
    path.curveTo(12.7007, 16.0418, 10.8899, 16.5, 9.02783, 16.5);
    path.curveTo(7.39301, 16.5, 5.95613, 16.1738, 4.71718, 15.5213);
    path.curveTo(3.48557, 14.8615, 2.49588, 13.9011, 1.74811, 12.6402);
    path.curveTo(1.00034, 11.3793, 0.626461, 10.001, 0.626461, 8.5055);
    path.curveTo(0.626461, 6.23288, 1.42188, 4.33047, 3.01271, 2.79828);
    path.curveTo(4.60355, 1.26609, 6.53162, 0.5, 8.79691, 0.5);
    path.curveTo(10.9596, 0.5, 12.763, 1.17812, 14.2072, 2.53436);
    path.curveTo(15.6514, 3.88328, 16.3735, 5.5071, 16.3735, 7.40584);
    path.curveTo(16.3735, 8.90871, 15.93, 10.1916, 15.043, 11.2546);
    path.curveTo(14.1632, 12.3176, 13.1149, 12.8491, 11.8979, 12.8491);
    path.curveTo(11.0695, 12.8491, 10.4427, 12.5302, 10.0175, 11.8924);
    path.curveTo(9.46037, 12.5596, 8.78225, 12.8931, 7.98316, 12.8931);
    path.curveTo(7.10344, 12.8931, 6.34834, 12.5156, 5.71787, 11.7605);
    path.curveTo(5.0874, 11.0054, 4.77216, 10.012, 4.77216, 8.78041);
    path.curveTo(4.77216, 7.51947, 5.12406, 6.48946, 5.82784, 5.69038);
    path.curveTo(6.53895, 4.89129, 7.39301, 4.49175, 8.39003, 4.49175);
    path.curveTo(9.02784, 4.49175, 9.60699, 4.70802, 10.1275, 5.14055);
    path.lineTo(10.2595, 4.6677);
    path.closePath();
    // The second closed subpath spans about x 6.97 to 9.97 and y 6.61 to 10.77, inside the open
    // centre of the first outline.
    path.moveTo(8.13711, 10.7708);
    path.curveTo(8.59897, 10.7708, 9.0205, 10.5362, 9.40172, 10.067);
    path.curveTo(9.78293, 9.59049, 9.97354, 8.96735, 9.97354, 8.19759);
    path.curveTo(9.97354, 7.78706, 9.83058, 7.4205, 9.54467, 7.09794);
    path.curveTo(9.26609, 6.77537, 8.9252, 6.61409, 8.52199, 6.61409);
    path.curveTo(8.0748, 6.61409, 7.70458, 6.81936, 7.41134, 7.2299);
    path.curveTo(7.1181, 7.64044, 6.97148, 8.18293, 6.97148, 8.85739);
    path.curveTo(6.97148, 9.39989, 7.07411, 9.85441, 7.27938, 10.221);
    path.curveTo(7.49198, 10.5875, 7.77789, 10.7708, 8.13711, 10.7708);
    path.closePath();
    // Both subpaths go through one fill call, so they are rasterised together under one winding
    // rule.
    g.fill(path);
  }
}
