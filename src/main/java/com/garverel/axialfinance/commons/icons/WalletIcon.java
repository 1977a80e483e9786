/*
 * Draws a figure from four filled paths on a 512 by 512 box, all in the colour given to the
 * constructor. Two shapes sit above a large body, and a rounded tab lies in a curved notch cut
 * into the body's right side.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class WalletIcon extends ScalableIcon {

  private Color color;

  public WalletIcon(int width, int height, Color color) {
    super(width, height);
    this.color = color;
  }

  @Override
  protected int getNaturalWidth() {
    return 512;
  }

  @Override
  protected int getNaturalHeight() {
    return 512;
  }

  @Override
  protected void paintShape(Graphics2D g) {
    g.setPaint(color);
    GeneralPath path = new GeneralPath();
    // This shape's bottom edge is y 115.745, leaving a 30-unit gap above the body, which starts at
    // y 145.745.
    path.moveTo(209.0, 77.745);
    path.curveTo(209.0, 50.175003, 231.43, 27.745003, 259.0, 27.745003);
    path.lineTo(276.30402, 27.745003);
    path.lineTo(271.084, 13.2350025);
    path.curveTo(268.14902, 5.0750027, 260.459, 2.861023e-06, 252.26302, 2.861023e-06);
    path.curveTo(249.99202, 2.861023e-06, 247.68202, 0.39000285, 245.42401, 1.2120029);
    path.lineTo(70.571014, 64.853004);
    path.curveTo(60.176014, 68.637, 54.826015, 80.14001, 58.632015, 90.52701);
    path.lineTo(67.87102, 115.74501);
    path.lineTo(209.00002, 115.74501);
    path.closePath();
    g.fill(path);
    GeneralPath path1 = new GeneralPath();
    // A block from x 239 to 414 with top corners of radius 20 (259 − 239). It shares the bottom
    // line y 115.745 with the first shape.
    path1.moveTo(259.0, 57.745);
    path1.curveTo(247.954, 57.745, 239.0, 66.699, 239.0, 77.744995);
    path1.lineTo(239.0, 115.744995);
    path1.lineTo(414.0, 115.744995);
    path1.lineTo(414.0, 77.744995);
    path1.curveTo(414.0, 66.699, 405.046, 57.744995, 394.0, 57.744995);
    path1.closePath();
    g.fill(path1);
    GeneralPath path2 = new GeneralPath();
    // The body spans x 0 to 467 and y 145.745 to 512, with corners of radius 40. Its right edge is
    // indented by a half-circle of radius 75 around (397, 329.245), covering y 254.245 to 404.245.
    path2.moveTo(467.0, 404.245);
    path2.lineTo(397.0, 404.245);
    path2.curveTo(355.645, 404.245, 322.0, 370.6, 322.0, 329.245);
    path2.curveTo(322.0, 287.88998, 355.645, 254.245, 397.0, 254.245);
    path2.lineTo(467.0, 254.245);
    path2.lineTo(467.0, 185.745);
    path2.curveTo(467.0, 163.65399, 449.091, 145.745, 427.0, 145.745);
    path2.lineTo(40.0, 145.745);
    path2.curveTo(17.909, 145.745, 0.0, 163.65399, 0.0, 185.745);
    path2.lineTo(0.0, 472.0);
    path2.curveTo(0.0, 494.091, 17.909, 512.0, 40.0, 512.0);
    path2.lineTo(427.0, 512.0);
    path2.curveTo(449.091, 512.0, 467.0, 494.091, 467.0, 472.0);
    path2.closePath();
    g.fill(path2);
    GeneralPath path3 = new GeneralPath();
    // This tab spans x 352 to 512 and y 284.245 to 374.245, and its left end is a half-circle of
    // radius 45 around the notch's centre. That leaves a 30-unit gap (75 − 45) between tab and
    // body. The second subpath is a radius-15 circle at the same centre.
    path3.moveTo(497.0, 284.245);
    path3.lineTo(397.0, 284.245);
    path3.curveTo(372.187, 284.245, 352.0, 304.432, 352.0, 329.245);
    path3.curveTo(352.0, 354.05798, 372.187, 374.245, 397.0, 374.245);
    path3.lineTo(497.0, 374.245);
    path3.curveTo(505.271, 374.245, 512.0, 367.516, 512.0, 359.245);
    path3.lineTo(512.0, 299.245);
    path3.curveTo(512.0, 290.974, 505.271, 284.245, 497.0, 284.245);
    path3.closePath();
    path3.moveTo(397.0, 344.245);
    path3.curveTo(388.716, 344.245, 382.0, 337.529, 382.0, 329.245);
    path3.curveTo(382.0, 320.961, 388.716, 314.245, 397.0, 314.245);
    path3.curveTo(405.284, 314.245, 412.0, 320.961, 412.0, 329.245);
    path3.curveTo(412.0, 337.529, 405.284, 344.245, 397.0, 344.245);
    path3.closePath();
    g.fill(path3);
  }
}
