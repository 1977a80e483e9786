/*
 * Fills a single path in one colour on an 800 by 800 grid, with coordinates kept between about 31
 * and 769 on both axes. The shape has a centre post at x 357 to 443, a wide crossbar at y 149 to
 * 228, two curved arms sweeping down to the left and right edges, and a short lower crossbar at y
 * 558 to 638.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class ForkIcon extends ScalableIcon {
  
  private Color color;

  public ForkIcon(int width, int height, Color color) {
    super(width, height);
    this.color = color;
  }

  @Override
  protected int getNaturalWidth() {
    return 800;
  }

  @Override
  protected int getNaturalHeight() {
    return 800;
  }

  @Override
  protected void paintShape(Graphics2D g) {
    GeneralPath path = new GeneralPath();
    // Starts at the right arm's tip at (768.25, 572.4) and goes once round the outline. The final
    // curve returns to that point within float rounding and there is no closePath, which fill does
    // not need because it closes open subpaths itself.
    path.moveTo(768.25, 572.4);
    path.curveTo(640.75,495.50003, 519.15,332.7, 494.75,228.40002);
    path.lineTo(765.75,228.40002);
    path.lineTo(765.75,149.1);
    path.lineTo(443.25,149.1);
    path.lineTo(443.25,30.9);
    path.lineTo(357.05,30.9);
    path.lineTo(357.05,149.1);
    path.lineTo(36.15,149.1);
    path.lineTo(36.15,228.40001);
    path.curveTo(55.350002,228.40001, 219.15,228.3, 305.15,228.3);
    path.lineTo(305.15,228.40001);
    path.curveTo(280.15,334.5, 158.84999,495.5, 31.75,572.4);
    path.lineTo(31.75,657.60004);
    path.curveTo(198.35,573.0, 323.65,397.3, 357.05,303.4);
    path.lineTo(357.05,558.4);
    path.lineTo(213.04999,558.4);
    path.lineTo(213.04999,637.9);
    path.lineTo(357.05,637.9);
    path.lineTo(357.05,769.10004);
    path.lineTo(440.84998,769.10004);
    path.lineTo(440.84998,637.9);
    path.lineTo(587.44995,637.9);
    path.lineTo(587.44995,558.4);
    path.lineTo(440.85,558.4);
    path.lineTo(440.85,298.7);
    path.curveTo(472.15,391.90002, 598.55,571.9, 768.15,657.6);
    path.curveTo(768.25,633.8, 768.05005,584.89996, 768.25,572.39996);
    
    g.setPaint(color);
    g.fill(path);
  }

}
