/*
 * Fills, in one colour, a rounded square frame across a 16 by 16 box and then a glyph inside it
 * made of a stem, a rounded bowl and a diagonal leg. Each shape is one path whose second subpath
 * cuts a hole.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class ParkingIcon extends ScalableIcon {
  
  private final Color color;
  
  public ParkingIcon(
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
    g.setPaint(color);
    
    GeneralPath path = new GeneralPath();
    
    // The outer square spans 0 to 16 with corner radius 2. Each corner cubic has handles 1.108
    // long, about 0.55 times the radius, the usual quarter-circle approximation.
    path.moveTo( 2.0, 0.0);
    path.curveTo( 0.892, 0, 0, 0.892, 0, 2);
    path.lineTo( 0.0, 14.0);
    path.curveTo( 0, 15.108, 0.892, 16, 2, 16);
    path.lineTo( 14.0, 16.0);
    path.curveTo( 15.108, 16, 16, 15.108, 16, 14);
    path.lineTo( 16.0, 2.0);
    path.curveTo( 16, 0.892, 15.108, 0, 14, 0);
    path.lineTo( 2.0, 0.0);
    path.closePath();
    // The inner square spans 2 to 14 with radius 1 corners and is wound the other way, so non-zero
    // filling leaves it empty and the frame is 2 units wide.
    path.moveTo( 3.0, 2.0);
    path.lineTo( 13.0, 2.0);
    path.curveTo( 13.554, 2, 14, 2.446, 14, 3);
    path.lineTo( 14.0, 13.0);
    path.curveTo( 14, 13.554, 13.554, 14, 13, 14);
    path.lineTo( 3.0, 14.0);
    path.curveTo( 2.446, 14, 2, 13.554, 2, 13);
    path.lineTo( 2.0, 3.0);
    path.curveTo( 2, 2.446, 2.446, 2, 3, 2);
    path.closePath();
    g.fill(path);
    
    GeneralPath glyph = new GeneralPath();
    
    // The glyph outline is drawn with quadratic curves: a stem at x 5 to 7 from y 4 to 12, a bowl
    // to the upper right, and a leg out to (12.4, 12).
    glyph.moveTo( 12.398282, 12.000015);
    glyph.lineTo( 9.948306, 12.000015);
    glyph.lineTo( 7.7186136, 9.066492);
    glyph.lineTo( 6.9986644, 9.066492);
    glyph.lineTo( 6.9986644, 12.000015);
    glyph.lineTo( 5.0, 12.000015);
    glyph.lineTo( 5.0, 3.9999847);
    glyph.lineTo( 8.21828, 3.9999847);
    glyph.quadTo( 8.884501, 3.9999847, 9.378795, 4.085949);
    glyph.quadTo( 9.873088, 4.16654, 10.292163, 4.4298053);
    glyph.quadTo( 10.721983, 4.703816, 10.974502, 5.1282635);
    glyph.quadTo( 11.227021, 5.5473385, 11.227021, 6.1974416);
    glyph.quadTo( 11.227021, 7.1161823, 10.813319, 7.691067);
    glyph.quadTo( 10.399617, 8.260579, 9.706532, 8.599063);
    glyph.closePath();
    // This is the bowl's counter, x 7 to about 9.16 and y 5.47 to 7.63, wound opposite to the
    // glyph outline so it stays unfilled.
    glyph.moveTo( 9.163884, 6.4499607);
    glyph.quadTo( 9.163884, 6.1490865, 9.045684, 5.9341764);
    glyph.quadTo( 8.932856, 5.7138934, 8.664218, 5.5956926);
    glyph.quadTo( 8.4761715, 5.5151014, 8.245144, 5.4936104);
    glyph.quadTo( 8.014115, 5.4721193, 7.670259, 5.4721193);
    glyph.lineTo( 6.9986644, 5.4721193);
    glyph.lineTo( 6.9986644, 7.6265936);
    glyph.lineTo( 7.5735493, 7.6265936);
    glyph.quadTo( 7.9926243, 7.6265936, 8.282753, 7.5782385);
    glyph.quadTo( 8.578255, 7.5245104, 8.782419, 7.3579555);
    glyph.quadTo( 8.975839, 7.2075186, 9.067175, 6.997981);
    glyph.quadTo( 9.163885, 6.7884436, 9.163885, 6.44996);
    glyph.closePath();
    g.fill(glyph);
  }

}
