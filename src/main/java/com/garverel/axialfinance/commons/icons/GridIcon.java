/*
 * Draws three columns of five bars in one colour, then tints the right column red and the middle
 * one green by painting over them with partial alpha.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class GridIcon extends ScalableIcon {
  
  private Color color;

  public GridIcon(int width, int height, Color color) {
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
    
    // Rows sit at y 1, 4, 7, 10 and 13, each 2 high with 1 unit gaps; columns span x 0 to 6, 7 to
    // 11 and 12 to 16.
    g.fill(new Rectangle2D.Double(0, 1, 6, 2));
    g.fill(new Rectangle2D.Double(0, 4, 6, 2));
    g.fill(new Rectangle2D.Double(0, 7, 6, 2));
    g.fill(new Rectangle2D.Double(0, 10, 6, 2));
    g.fill(new Rectangle2D.Double(0, 13, 6, 2));
    
    g.fill(new Rectangle2D.Double(7, 1, 4, 2));
    g.fill(new Rectangle2D.Double(7, 4, 4, 2));
    g.fill(new Rectangle2D.Double(7, 7, 4, 2));
    g.fill(new Rectangle2D.Double(7, 10, 4, 2));
    g.fill(new Rectangle2D.Double(7, 13, 4, 2));

    g.fill(new Rectangle2D.Double(12, 1, 4, 2));
    g.fill(new Rectangle2D.Double(12, 4, 4, 2));
    g.fill(new Rectangle2D.Double(12, 7, 4, 2));
    g.fill(new Rectangle2D.Double(12, 10, 4, 2));
    g.fill(new Rectangle2D.Double(12, 13, 4, 2));
    
    // SRC_OVER at 0.4 blends 0.4 of red with 0.6 of the base bar, so over black each right bar
    // becomes (102, 0, 0). The base bars must be drawn first for this blend to work.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
    g.setPaint(Color.RED);
    g.fill(new Rectangle2D.Double(12, 1, 4, 2));
    g.fill(new Rectangle2D.Double(12, 4, 4, 2));
    g.fill(new Rectangle2D.Double(12, 7, 4, 2));
    g.fill(new Rectangle2D.Double(12, 10, 4, 2));
    g.fill(new Rectangle2D.Double(12, 13, 4, 2));
    
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    // 0x8000 packs red 0, green 128 and blue 0, so at 0.5 alpha over black this gives (0, 64, 0).
    // This composite is still set on g when the method returns.
    g.setPaint(new Color(0x8000));
    g.fill(new Rectangle2D.Double(7, 1, 4, 2));
    g.fill(new Rectangle2D.Double(7, 4, 4, 2));
    g.fill(new Rectangle2D.Double(7, 7, 4, 2));
    g.fill(new Rectangle2D.Double(7, 10, 4, 2));
    g.fill(new Rectangle2D.Double(7, 13, 4, 2));
  }

}
