/*
 * Fills a gear outline in one colour on a 16 by 16 grid, with a round hole left in its centre.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class GearIcon extends ScalableIcon {
  
  private final Color color;
  
  public GearIcon(
    int width, int height,
    Color color) {
    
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
    GeneralPath path = new GeneralPath();
    // The outer subpath starts on the right at (13.94, 8.78) and runs anticlockwise on screen
    // round the rim. Straight lines form the tooth sides and tips, short cubic curves round each
    // corner, and the path reaches y 0.03 and 15.97 at the top and bottom teeth.
    path.moveTo(13.94,8.78);
    path.curveTo(13.97,8.53,13.99,8.27,13.99,8);
    path.curveTo(13.99,7.73,13.97,7.48,13.94,7.22);
    path.lineTo(15.62,5.9);
    path.curveTo(15.77,5.78,15.81,5.57,15.71,5.39);
    path.lineTo(14.11,2.63);
    path.curveTo(14.02,2.46,13.8,2.39,13.63,2.46);
    path.lineTo(11.64,3.26);
    path.curveTo(11.23,2.94,10.78,2.68,10.29,2.48);
    path.lineTo(9.99,0.36);
    path.curveTo(9.97,0.17,9.8,0.03,9.6,0.03);
    path.lineTo(6.4,0.03);
    path.curveTo(6.2,0.03,6.04,0.17,6.01,0.36);
    path.lineTo(5.71,2.48);
    path.curveTo(5.23,2.68,4.78,2.95,4.36,3.26);
    path.lineTo(2.37,2.46);
    path.curveTo(2.19,2.39,1.98,2.46,1.89,2.63);
    path.lineTo(0.29,5.39);
    path.curveTo(0.19,5.56,0.24,5.78,0.38,5.9);
    path.lineTo(2.06,7.22);
    path.curveTo(2.03,7.47,2.01,7.74,2.01,8);
    path.curveTo(2.01,8.26,2.03,8.52,2.06,8.78);
    path.lineTo(0.38,10.1);
    path.curveTo(0.22999999,10.22,0.19,10.43,0.29,10.610001);
    path.lineTo(1.89,13.370001);
    path.curveTo(1.98,13.540001,2.2,13.610001,2.37,13.540001);
    path.lineTo(4.3599997,12.740001);
    path.curveTo(4.7699995,13.06,5.22,13.320001,5.7099996,13.52);
    path.lineTo(6.0099998,15.64);
    path.curveTo(6.0299997,15.83,6.2,15.97,6.3999996,15.97);
    path.lineTo(9.599999,15.97);
    path.curveTo(9.799999,15.97,9.959999,15.83,9.99,15.64);
    path.lineTo(10.29,13.52);
    path.curveTo(10.7699995,13.320001,11.22,13.05,11.64,12.740001);
    path.lineTo(13.63,13.540001);
    path.curveTo(13.81,13.610001,14.02,13.540001,14.11,13.370001);
    path.lineTo(15.71,10.610001);
    path.curveTo(15.8,10.44,15.76,10.22,15.62,10.1);
    path.closePath();
    // Draws an inner circle centred near (8, 7.99) with radius 2.8 (x 5.2 to 10.8) as four cubic
    // arcs, starting at the bottom and going clockwise on screen. Because it winds opposite to the
    // rim, the default non-zero rule leaves it unfilled and the background shows through.
    path.moveTo(8,10.79);
    path.curveTo(6.46,10.79,5.2,9.54,5.2,7.99);
    path.curveTo(5.2,6.45,6.45,5.1899996,8,5.1899996);
    path.curveTo(9.54,5.1899996,10.8,6.4399996,10.8,7.99);
    path.curveTo(10.8,9.53,9.55,10.79,8,10.79);
    path.closePath();
    
    // Setting the paint after building the path is fine, because nothing is drawn before fill.
    g.setPaint(color);
    g.fill(path);
  }

}
