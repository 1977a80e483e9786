/*
 * Paints a ring with a question mark inside, all in the caller's colour, as two filled paths: the
 * ring first, then the glyph and its dot.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Circled question mark icon.
 */
public class InfoIcon extends ScalableIcon
{
  /** Paint color. */
  private Color color;

  /**
   * Create a new icon painting in specified color.
   * 
   * @param w desired width for icon
   * @param h desired height for icon
   * @param color paint color of icon
   */
  public InfoIcon(int w, int h, Color color)
  {
    super(w, h);
    this.color = color;
  }

  @Override
  protected int getNaturalWidth()
  {
    // The outer circle has radius 8.5 about (8.5, 8.5), so it spans exactly 17 units.
    return 17;
  }

  @Override
  protected int getNaturalHeight()
  {
    return 17;
  }

  @Override
  protected void paintShape(Graphics2D g2d)
  {
    g2d.setPaint(color);
    GeneralPath path = new GeneralPath();
    path.moveTo(8.5, 0.0);
    path.curveTo(3.8055797, 0.0, 1.7763568e-15, 3.8055797, 0.0, 8.5);
    path.curveTo(1.7763568e-15, 13.194421, 3.8055797, 17.0, 8.5, 17.0);
    path.curveTo(13.194421, 17.0, 17.0, 13.194421, 17.0, 8.5);
    path.curveTo(17.0, 3.8055797, 13.194421, 0.0, 8.5, 0.0);
    path.closePath();
    // The inner circle, radius 7, is traced in the opposite direction to the outer one. Under the
    // default non-zero winding rule it is left unfilled, so a ring 1.5 units thick remains.
    path.moveTo(8.5, 1.5);
    path.curveTo(12.3659935, 1.5, 15.5, 4.634007, 15.5, 8.5);
    path.curveTo(15.5, 12.3659935, 12.3659935, 15.5, 8.5, 15.5);
    path.curveTo(4.634007, 15.5, 1.5, 12.3659935, 1.5, 8.5);
    path.curveTo(1.5, 4.634007, 4.634007, 1.5, 8.5, 1.5);
    path.closePath();
    g2d.fill(path);

    path = new GeneralPath();
    // Hook and stem of the question mark are built from quadratic curves and end at y of about
    // 10.47, above the dot.
    path.moveTo(7.6000023, 10.466184);
    path.lineTo(7.6000023, 10.220141);
    path.quadTo(7.6000023, 9.041727, 7.785613, 8.735252);
    path.quadTo(7.9712243, 8.428779, 8.76115, 7.846046);
    path.quadTo(9.175538, 7.5395722, 9.337408, 7.278422);
    path.quadTo(9.499278, 7.017271, 9.499278, 6.6287827);
    path.quadTo(9.499278, 6.149647, 9.1949625, 5.8733892);
    path.quadTo(8.890647, 5.597131, 8.454677, 5.597131);
    path.quadTo(7.3107944, 5.597131, 7.168349, 7.2158318);
    path.lineTo(5.3942523, 6.9654727);
    path.quadTo(5.592813, 5.502167, 6.464753, 4.7510896);
    path.quadTo(7.3366933, 4.0000124, 8.592806, 4.0000124);
    path.quadTo(9.874817, 4.0000124, 10.74244, 4.73814);
    path.quadTo(11.6100645, 5.476268, 11.6100645, 6.6072);
    path.quadTo(11.6100645, 8.014391, 10.164024, 8.959713);
    path.quadTo(9.538127, 9.3741, 9.404314, 9.607193);
    path.quadTo(9.270502, 9.840286, 9.270502, 10.466184);
    path.lineTo(7.6000023, 10.466184);
    path.closePath();
    // The dot of the question mark is a rectangle about 2.03 wide from y 11.04 to 13. It is filled
    // together with the hook in one call.
    path.moveTo(9.594242, 13.0);
    path.lineTo(7.5611534, 13.0);
    path.lineTo(7.5611534, 11.0446);
    path.lineTo(9.594242, 11.0446);
    path.lineTo(9.594242, 13.0);
    path.closePath();
    g2d.fill(path);
  }
}
