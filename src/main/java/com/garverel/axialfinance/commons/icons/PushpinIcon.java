package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icon of a tilted rounded body with a filled part, painted in two colors.
 */
public class PushpinIcon extends ScalableIcon
{
  /** Outline color of icon. */
  private Color outlineColor;

  /** Body color of icon. */
  private Color bodyColor;

  /**
   * Create a new pushpin icon of given dimension and colors.
   *
   * @param w width of the icon
   * @param h height of the icon
   * @param outlineColor color of the outline
   * @param bodyColor color of the filled part
   */
  public PushpinIcon(int w, int h, Color outlineColor, Color bodyColor)
  {
    super(w, h);
    this.outlineColor = outlineColor;
    this.bodyColor = bodyColor;
  }

  @Override
  protected int getNaturalWidth()
  {
    return 16;
  }

  @Override
  protected int getNaturalHeight()
  {
    return 16;
  }

  @Override
  protected void paintShape(Graphics2D g2d)
  {
    // The body is filled first; the outline painted after covers its edges.
    g2d.setPaint(bodyColor);
    GeneralPath path = new GeneralPath();
    path.moveTo(5.1540027, 6.60375);
    path.lineTo(9.396446, 10.846194);
    path.lineTo(14.345998, 5.8962502);
    path.lineTo(10.103553, 1.653806);
    path.closePath();
    g2d.fill(path);

    g2d.setPaint(outlineColor);
    // One path holds the outer rounded square and an inner rectangle; with the default non-zero
    // winding of GeneralPath the inner part stays unfilled only if it winds the opposite way, so
    // keep the point order.
    path = new GeneralPath();
    path.moveTo(14.894291, 7.1161165);
    path.curveTo(15.570657, 6.4397507, 15.570657, 5.317609, 14.894291, 4.641243);
    path.lineTo(11.358757, 1.105709);
    path.curveTo(10.682391, 0.42934287, 9.56025, 0.42934287, 8.883883, 1.105709);
    path.lineTo(1.105709, 8.883883);
    path.curveTo(0.42934293, 9.560249, 0.4293428, 10.682391, 1.105709, 11.358757);
    path.lineTo(4.641243, 14.894291);
    path.curveTo(5.317609, 15.570657, 6.4397507, 15.570657, 7.1161165, 14.894291);
    path.closePath();
    // This inner subpath is the window through which the body color shows.
    path.moveTo(13.833631, 6.0554566);
    path.lineTo(9.59099, 10.298097);
    path.lineTo(5.701903, 6.40901);
    path.lineTo(9.944544, 2.1663692);
    path.curveTo(10.051651, 2.0592618, 10.1909895, 2.0592618, 10.298097, 2.1663692);
    path.lineTo(13.833631, 5.7019033);
    path.curveTo(13.940738, 5.8090105, 13.940738, 5.948349, 13.833631, 6.0554566);
    path.closePath();
    g2d.fill(path);
  }
}
