/*
 * Fills three columns of six short bars in one colour on a 24 by 20 grid, using alpha so that the
 * two outer columns fade in opposite halves.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ListIcon3 extends ScalableIcon {
  
  private Color color;

  public ListIcon3(int width, int height, Color color) {
    super(width, height);
    this.color = color;
  }

  @Override
  protected int getNaturalWidth() {
    return 24;
  }

  @Override
  protected int getNaturalHeight() {
    return 20;
  }

  @Override
  protected void paintShape(Graphics2D g) {
    g.setColor(color);
    
    // The middle column spans x 10 to 14, with rows at y 2, 5, 8, 11, 14 and 17, each 2 high, all
    // drawn at 0.75 alpha.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
    g.fill(new Rectangle2D.Double(10, 2, 4, 2));
    g.fill(new Rectangle2D.Double(10, 5, 4, 2));
    g.fill(new Rectangle2D.Double(10, 8, 4, 2));
    g.fill(new Rectangle2D.Double(10, 11, 4, 2));
    g.fill(new Rectangle2D.Double(10, 14, 4, 2));
    g.fill(new Rectangle2D.Double(10, 17, 4, 2));
    
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
    // The left column spans x 1 to 8; its top three bars are opaque and the bottom three below are
    // drawn at 0.4 alpha.
    g.fill(new Rectangle2D.Double(1, 2, 7, 2));
    g.fill(new Rectangle2D.Double(1, 5, 7, 2));
    g.fill(new Rectangle2D.Double(1, 8, 7, 2));

    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
    g.fill(new Rectangle2D.Double(1, 11, 7, 2));
    g.fill(new Rectangle2D.Double(1, 14, 7, 2));
    g.fill(new Rectangle2D.Double(1, 17, 7, 2));
    
    // The right column (x 16 to 23) mirrors the left: the 0.4 composite still in effect fades its
    // top three bars, and full alpha returns for the bottom three.
    g.fill(new Rectangle2D.Double(16, 2, 7, 2));
    g.fill(new Rectangle2D.Double(16, 5, 7, 2));
    g.fill(new Rectangle2D.Double(16, 8, 7, 2));
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
    g.fill(new Rectangle2D.Double(16, 11, 7, 2));
    g.fill(new Rectangle2D.Double(16, 14, 7, 2));
    g.fill(new Rectangle2D.Double(16, 17, 7, 2));
  }

}
