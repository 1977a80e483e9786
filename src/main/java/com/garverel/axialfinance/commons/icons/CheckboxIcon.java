/*
 * Paints a square ring in the inherited colour, opaque when filled and half transparent otherwise,
 * then calls paintFrame on the same graphics.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class CheckboxIcon extends FramedIcon {

  public CheckboxIcon(int width, int height, Color color, boolean filled) {
    super(width, height, color, filled);
  }

  @Override
  protected void paintShape(Graphics2D g) {  
    GeneralPath path = new GeneralPath();
    path.moveTo( 2.0, 2.0);
    path.lineTo( 2.0, 10.0);
    path.lineTo( 10.0, 10.0);
    path.lineTo( 10.0, 2.0);
    path.closePath();
    // Wound opposite to the outer square, so it cuts a hole: the ring is 1 unit wide at the sides
    // and bottom and 2 at the top.
    path.moveTo( 3.0, 4.0);
    path.lineTo( 9.0, 4.0);
    path.lineTo( 9.0, 9.0);
    path.lineTo( 3.0, 9.0);
    path.closePath();
    
    g.setPaint(color);
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, filled ? 1.0f : 0.5f));
    g.fill(path);
    
    paintFrame(g);
  }

}
