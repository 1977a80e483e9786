/*
 * Paints a trash can in one colour as a single path of several subpaths, filled in one call: a lid
 * with a handle, a can body and three slots. Holes come from tracing inner subpaths in the
 * opposite direction to their outer ones, which the default non-zero winding rule leaves empty.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Trash icon.
 */
public class TrashIcon extends ScalableIcon
{
  /** Paint color. */
  private Color color;

  /**
   * Create a new trash icon painting in specified color.
   * 
   * @param w desired width for icon
   * @param h desired height for icon
   * @param color paint color of icon
   */
  public TrashIcon(int w, int h, Color color)
  {
    super(w, h);
    this.color = color;
  }

  @Override
  protected int getNaturalWidth()
  {
    return 15;
  }

  @Override
  protected int getNaturalHeight()
  {
    // Shapes run from y 0 at the top of the handle to y 15 at the bottom of the body, and from x 2
    // to 13, inside this 15-unit square.
    return 15;
  }

  @Override
  protected void paintShape(Graphics2D g2d)
  {
    g2d.setPaint(color);
    GeneralPath path = new GeneralPath();
    // The lid with its handle has corners made of quarter arcs of radius 1, and the lid's lower
    // edge sits at y 4.
    path.moveTo(6.0, 0.0);
    path.curveTo(5.4477153, 0.0, 5.0, 0.44771525, 5.0, 1.0);
    path.lineTo(5.0, 2.0);
    path.lineTo(3.0, 2.0);
    path.curveTo(2.4477153, 2.0, 2.0, 2.4477153, 2.0, 3.0);
    path.lineTo(2.0, 4.0);
    path.lineTo(13.0, 4.0);
    path.lineTo(13.0, 3.0);
    path.curveTo(13.0, 2.4477153, 12.552285, 2.0, 12.0, 2.0);
    path.lineTo(10.0, 2.0);
    path.lineTo(10.0, 1.0);
    path.curveTo(10.0, 0.44771525, 9.552285, 0.0, 9.0, 0.0);
    path.closePath();
    // The handle opening is traced in the opposite direction to the lid outline, so it stays
    // empty.
    path.moveTo(6.25, 1.0);
    path.lineTo(8.75, 1.0);
    path.curveTo(8.888071, 1.0, 9.0, 1.1119288, 9.0, 1.25);
    path.lineTo(9.0, 2.0);
    path.lineTo(6.0, 2.0);
    path.lineTo(6.0, 1.25);
    path.curveTo(6.0, 1.1119288, 6.111929, 1.0, 6.25, 1.0);
    path.closePath();
    // The body starts at y 4.5, leaving a half-unit gap below the lid.
    path.moveTo(3.0, 4.5);
    path.lineTo(3.0, 14.0);
    path.curveTo(3.0, 14.552285, 3.4477153, 15.0, 4.0, 15.0);
    path.lineTo(11.0, 15.0);
    path.curveTo(11.552285, 15.0, 12.0, 14.552285, 12.0, 14.0);
    path.lineTo(12.0, 4.5);
    path.closePath();
    // Each slot is one unit wide, runs from y 6.5 to 13.5 with round ends, and is traced opposite
    // to the body so it is cut out. The three slots differ only in their x centre: 5.5, 7.5 and
    // 9.5.
    path.moveTo(5.5, 6.5);
    path.curveTo(5.7761426, 6.5, 6.0, 6.723858, 6.0, 7.0);
    path.lineTo(6.0, 13.0);
    path.curveTo(6.0, 13.276142, 5.7761426, 13.5, 5.5, 13.5);
    path.curveTo(5.2238574, 13.5, 5.0, 13.276142, 5.0, 13.0);
    path.lineTo(5.0, 7.0);
    path.curveTo(5.0, 6.723858, 5.2238574, 6.5, 5.5, 6.5);
    path.closePath();
    path.moveTo(7.5, 6.5);
    path.curveTo(7.7761426, 6.5, 8.0, 6.723858, 8.0, 7.0);
    path.lineTo(8.0, 13.0);
    path.curveTo(8.0, 13.276142, 7.7761426, 13.5, 7.5, 13.5);
    path.curveTo(7.223858, 13.5, 7.0, 13.276142, 7.0, 13.0);
    path.lineTo(7.0, 7.0);
    path.curveTo(7.0, 6.723858, 7.223858, 6.5, 7.5, 6.5);
    path.closePath();
    path.moveTo(9.5, 6.5);
    path.curveTo(9.776142, 6.5, 10.0, 6.723858, 10.0, 7.0);
    path.lineTo(10.0, 13.0);
    path.curveTo(10.0, 13.276142, 9.776142, 13.5, 9.5, 13.5);
    path.curveTo(9.223858, 13.5, 9.0, 13.276142, 9.0, 13.0);
    path.lineTo(9.0, 7.0);
    path.curveTo(9.0, 6.723858, 9.223858, 6.5, 9.5, 6.5);
    path.closePath();
    g2d.fill(path);
  }
}
