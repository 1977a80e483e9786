/*
 * Paints a ring with a diagonal handle in one colour on a 16 by 16 box, plus a small triangle when
 * the constructor's showArrow is true.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class SearchIcon2 extends ScalableIcon {

  private final Color color;
  /**
   * Set only in the constructor, so the triangle's presence is fixed per instance.
   */
  private boolean showArrow;

  public SearchIcon2(int width, int height, Color color, boolean showArrow) {
    super(width, height);
    this.color = color;
    this.showArrow = showArrow;
  }

  @Override
  protected int getNaturalWidth() {
    return 16;
  }

  @Override
  protected int getNaturalHeight() {
    return 16;
  }

  @Override
  protected void paintShape(Graphics2D g) {
    g.setPaint(color);
    // The outer edge is a circle of radius 5 centred on (8, 7): 11.5355 − 8 = 3.5355, which is 5 ×
    // cos 45°. The inner subpath has radius 3.5 (11.5 − 8), making the ring 1.5 units thick.
    GeneralPath path = new GeneralPath();
    path.moveTo(11.535534, 3.4644663);
    path.curveTo(10.597852, 2.5267842, 9.326082, 2.0, 7.9999995, 2.0);
    path.curveTo(6.6739173, 2.0, 5.4021473, 2.5267842, 4.4644656, 3.4644663);
    path.curveTo(2.7166827, 5.212299, 2.5083249, 7.97495, 3.974187, 9.965154);
    path.lineTo(0.39860186, 13.540738);
    path.lineTo(1.459262, 14.601398);
    path.lineTo(5.0348473, 11.025813);
    path.curveTo(7.025051, 12.491674, 9.787702, 12.283317, 11.535534, 10.535534);
    path.curveTo(13.488155, 8.582912, 13.488155, 5.4170876, 11.535534, 3.464466);
    path.closePath();
    path.moveTo(10.474874, 4.5251265);
    path.curveTo(11.131251, 5.181504, 11.5, 6.0717425, 11.5, 7.0000005);
    path.curveTo(11.5, 7.9282584, 11.131251, 8.818497, 10.474874, 9.4748745);
    path.curveTo(9.818496, 10.131252, 8.928257, 10.500001, 7.9999995, 10.500001);
    path.curveTo(7.0717416, 10.500001, 6.181503, 10.131252, 5.5251255, 9.4748745);
    path.curveTo(4.868748, 8.818497, 4.499999, 7.9282584, 4.499999, 7.000001);
    path.curveTo(4.499999, 6.071743, 4.868748, 5.1815042, 5.5251255, 4.525127);
    path.curveTo(6.181503, 3.8687494, 7.0717416, 3.5000005, 7.9999995, 3.5000005);
    path.curveTo(8.928257, 3.5000005, 9.818496, 3.8687494, 10.474874, 4.525127);
    path.closePath();
    g.fill(path);
    // The triangle (13.5, 15), (11, 12), (16, 12) is 5 wide and 3 tall and points down in the
    // lower right. It uses the ring's paint.
    if (showArrow) {
      GeneralPath path1 = new GeneralPath();
      path1.moveTo(13.5, 15.0);
      path1.lineTo(11.0, 12.0);
      path1.lineTo(16.0, 12.0);
      path1.closePath();
      g.fill(path1);
    }
  }
}
