/*
 * Fills one path in a single colour: a rounded bar lying diagonally from upper right to lower left
 * across a 16 by 16 box, with a square pocket cut into its upper right end.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class EraserIcon extends ScalableIcon {
  
  private Color color;

  public EraserIcon(int width, int height, Color color) {
    super(width, height);
    this.color = color;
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
    
    GeneralPath path = new GeneralPath();
    // The outer outline has four straight sides at 45 degrees, and each corner is rounded by a
    // cubic curve.
    path.moveTo(14.894291,7.1161165);
    path.curveTo(15.570657,6.4397507, 15.570657,5.317609, 14.894291,4.641243);
    path.lineTo(11.358757,1.105709);
    path.curveTo(10.682391,0.42934287, 9.56025,0.42934287, 8.883883,1.105709);
    path.lineTo(1.105709,8.883883);
    path.curveTo(0.42934293,9.560249, 0.4293428,10.682391, 1.105709,11.358757);
    path.lineTo(4.641243,14.894291);
    path.curveTo(5.317609,15.570657, 6.4397507,15.570657, 7.1161165,14.894291);
    path.closePath();
    // This subpath winds opposite to the outline, so the path's default non-zero rule leaves it
    // unfilled. That leaves a border 1.5 units thick around the pocket, which spans x 5.7 to 13.8.
    path.moveTo(13.833631,6.0554566);
    path.lineTo(9.59099,10.298097);
    path.lineTo(5.701903,6.40901);
    path.lineTo(9.944544,2.1663692);
    path.curveTo(10.051651,2.0592618, 10.1909895,2.0592618, 10.298097,2.1663692);
    path.lineTo(13.833631,5.7019033);
    path.curveTo(13.940738,5.8090105, 13.940738,5.948349, 13.833631,6.0554566);
    path.closePath();
    
    g.fill(path);
  }

}
