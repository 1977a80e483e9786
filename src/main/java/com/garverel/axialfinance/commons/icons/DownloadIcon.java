/*
 * Fills a tray and a downward arrow above it in one colour, inside a 16 by 16 box.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class DownloadIcon extends ScalableIcon {
  
  private Color color;

  public DownloadIcon(int width, int height, Color color) {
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
    // Traces the tray as a U: walls x 0 to 2 and 14 to 16 rising to y 11, a floor from y 14 to 16,
    // and rounded bottom corners spanning 1.5 units.
    path.moveTo(14f, 11f);
    path.lineTo(14f, 14f);
    path.lineTo(2f, 14f);
    path.lineTo(2f, 11f);
    path.lineTo(0f, 11f);
    path.lineTo( 0, 14.5);
    path.curveTo( 0, 15.207107, 0.7928934, 16.0, 1.5, 16.0);
    path.lineTo( 14.5, 16.0);
    path.curveTo( 15.207107, 16.0, 16, 15.207107, 16, 14.5);
    path.lineTo(16f, 11f);
    path.closePath();
   
    g.fill(path);
    
    GeneralPath arrow = new GeneralPath();
    // The shaft runs x 6.5 to 9.5 from the top down to y 8, then an 8 wide head whose tip at (8,
    // 12) stops 2 units above the tray floor.
    arrow.moveTo(6.5, 0);
    arrow.lineTo(9.5, 0);
    arrow.lineTo(9.5, 8);
    arrow.lineTo(12f, 8f);
    arrow.lineTo(8f, 12f);
    arrow.lineTo(4f, 8f);
    arrow.lineTo(6.5, 8);
    arrow.closePath();
    
    g.fill(arrow);
  }

}
