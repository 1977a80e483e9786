/*
 * Paints a page-shaped icon on a 56 by 56 coordinate box as seven filled paths layered in order.
 * They are a light grey sheet with a cut top-right corner, a darker triangle in that corner, a red
 * figure, a red bottom band, and three white shapes on the band. withTint sets a flag that
 * applyTint checks once during painting. When the flag is set, the red paint is replaced by what
 * ColorUtils.grayscale returns for it, while the grey and white layers keep fixed colours. Later
 * fills cover earlier ones, so the order of the fills decides what stays visible.
 */
package com.garverel.axialfinance.commons.icons;

import com.garverel.commun.ui.ColorUtils;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class DocumentIcon extends ScalableIcon {

  /**
   * Starts false and is set only by withTint; nothing shown resets it, so once set every later
   * paint of this instance is tinted.
   */
  private boolean tinted;

  public DocumentIcon(int width, int height) {
    super(width, height);
  }

  @Override
  protected int getNaturalWidth() {
    return 56;
  }

  @Override
  protected int getNaturalHeight() {
    return 56;
  }

  /**
   * Mutates this instance and returns it rather than a copy, so it can be chained, as in new
   * DocumentIcon(w, h).withTint().
   */
  public DocumentIcon withTint() {
    tinted = true;
    return this;
  }

  /**
   * Reads back the colour just set on g, which works because setPaint with a Color also updates
   * what getColor returns. It only converts the intended colour when it is called right after that
   * setPaint.
   */
  private void applyTint(Graphics2D g) {
    if (tinted) {
      g.setPaint(ColorUtils.grayscale(g.getColor()));
    }
  }

  @Override
  protected void paintShape(Graphics2D g) {
    // The sheet runs from x 6.5 to 49.5 and y 0 to 56, with the segment from (37.607, 0.257) to
    // (49.243, 11.893) cutting off the top-right corner.
    g.setPaint(new Color(0xe9e9e9));
    GeneralPath path = new GeneralPath();
    path.moveTo(36.985, 0.0);
    path.lineTo(7.963, 0.0);
    path.curveTo(7.155, 0.0, 6.5, 0.655, 6.5, 1.926);
    path.lineTo(6.5, 55.0);
    path.curveTo(6.5, 55.345, 7.1549997, 56.0, 7.9630003, 56.0);
    path.lineTo(48.037003, 56.0);
    path.curveTo(48.845, 56.0, 49.500004, 55.345, 49.500004, 55.0);
    path.lineTo(49.500004, 12.978);
    path.curveTo(49.500004, 12.282, 49.407005, 12.058, 49.243004, 11.893);
    path.lineTo(37.607, 0.257);
    path.curveTo(37.442, 0.093, 37.218, 0.0, 36.985, 0.0);
    path.closePath();
    g.fill(path);
    // The triangle (37.5, 0.151), (37.5, 12), (49.349, 12) covers the cut corner. It is drawn
    // after the sheet so it sits on top.
    g.setPaint(new Color(0xd7d7d7));
    GeneralPath path1 = new GeneralPath();
    path1.moveTo(37.5, 0.151);
    path1.lineTo(37.5, 12.0);
    path1.lineTo(49.349, 12.0);
    path1.closePath();
    g.fill(path1);
    g.setPaint(new Color(0xcc4b4c));
    // This must stay after the setPaint above; placed earlier it would convert the fold's grey
    // instead. The resulting paint also serves path3, since nothing between them sets a new paint.
    applyTint(g);
    GeneralPath path2 = new GeneralPath();
    path2.moveTo(19.514, 33.324);
    path2.lineTo(19.514, 33.324);
    path2.curveTo(19.166, 33.324, 18.832, 33.211002, 18.547, 32.998);
    path2.curveTo(17.506, 32.217003, 17.366001, 31.348001, 17.432001, 30.756);
    path2.curveTo(17.614, 29.128, 19.627, 27.424, 23.417002, 25.688);
    path2.curveTo(24.921001, 22.392, 26.352001, 18.331, 27.205002, 14.938);
    path2.curveTo(26.207003, 12.766, 25.237001, 9.948, 25.944002, 8.295);
    path2.curveTo(26.192001, 7.716, 26.501001, 7.2720003, 27.078003, 7.08);
    path2.curveTo(27.306004, 7.0039997, 27.882004, 6.908, 28.094004, 6.908);
    path2.curveTo(28.598003, 6.908, 29.041004, 7.557, 29.355003, 7.957);
    path2.curveTo(29.650003, 8.333, 30.319004, 9.13, 28.982004, 14.759);
    path2.curveTo(30.330004, 17.543, 32.240005, 20.379, 34.070004, 22.321);
    path2.curveTo(35.381004, 22.084, 36.509003, 21.963, 37.428005, 21.963);
    path2.curveTo(38.994003, 21.963, 39.943005, 22.328, 40.330006, 23.08);
    path2.curveTo(40.650005, 23.702, 40.519005, 24.429, 39.940006, 25.24);
    path2.curveTo(39.383007, 26.019, 38.615005, 26.431, 37.720005, 26.431);
    path2.curveTo(36.504005, 26.431, 35.088005, 25.663, 33.509007, 24.146);
    path2.curveTo(30.672007, 24.739, 27.359007, 25.797, 24.681007, 26.968);
    path2.curveTo(23.845007, 28.742, 23.044008, 30.171001, 22.298008, 31.219);
    path2.curveTo(21.273, 32.654, 20.389, 33.324, 19.514, 33.324);
    path2.closePath();
    // Each moveTo starts another closed subpath of path2. All of them are filled by the single
    // fill below under the non-zero winding rule.
    path2.moveTo(22.176, 28.198);
    path2.curveTo(20.039001, 29.399, 19.168001, 30.386, 19.105, 30.942);
    path2.curveTo(19.095, 31.033998, 19.067999, 31.276, 19.536, 31.633999);
    path2.curveTo(19.685, 31.587, 20.555, 31.19, 22.176, 28.198);
    path2.closePath();
    path2.moveTo(35.813, 23.756);
    path2.curveTo(36.628, 24.383001, 36.827, 24.7, 37.36, 24.7);
    path2.curveTo(37.594, 24.7, 38.261, 24.69, 38.57, 24.259);
    path2.curveTo(38.718998, 24.050001, 38.777, 23.916, 38.8, 23.844);
    path2.curveTo(38.677, 23.779, 38.514, 23.647, 37.625, 23.647);
    path2.curveTo(37.12, 23.648, 36.485, 23.67, 35.813, 23.756);
    path2.closePath();
    path2.moveTo(28.343, 17.174);
    path2.curveTo(27.628, 19.647999, 26.684, 22.319, 25.669, 24.737999);
    path2.curveTo(27.759, 23.926998, 30.031, 23.218998, 32.165, 22.717999);
    path2.curveTo(30.815, 21.15, 29.466, 19.192, 28.343, 17.174);
    path2.closePath();
    path2.moveTo(27.736, 8.712);
    path2.curveTo(27.638, 8.745, 26.406, 10.469, 27.832, 11.9279995);
    path2.curveTo(28.781, 9.813, 27.779, 8.698, 27.736, 8.712);
    path2.closePath();
    g.fill(path2);
    // The band runs from y 39 to 56 across the sheet's width with rounded bottom corners, reusing
    // the red or tinted paint still set on g.
    GeneralPath path3 = new GeneralPath();
    path3.moveTo(48.037, 56.0);
    path3.lineTo(7.963, 56.0);
    path3.curveTo(7.155, 56.0, 6.5, 55.345, 6.5, 54.537);
    path3.lineTo(6.5, 39.0);
    path3.lineTo(49.5, 39.0);
    path3.lineTo(49.5, 54.537);
    path3.curveTo(49.5, 55.345, 48.845, 56.0, 48.037, 56.0);
    path3.closePath();
    g.fill(path3);
    // The white shapes lie within the band (y about 42.9 to 53), so they must be drawn after it or
    // they would be hidden.
    g.setPaint(Color.WHITE);
    GeneralPath path4 = new GeneralPath();
    path4.moveTo(17.385, 53.0);
    path4.lineTo(15.744, 53.0);
    path4.lineTo(15.744, 42.924);
    path4.lineTo(18.642, 42.924);
    path4.curveTo(19.07, 42.924, 19.494, 42.992, 19.913, 43.129);
    path4.curveTo(20.332, 43.266003, 20.708, 43.471, 21.041, 43.744003);
    path4.curveTo(21.374, 44.017002, 21.643, 44.348003, 21.848, 44.735004);
    path4.curveTo(22.053, 45.122005, 22.156, 45.557003, 22.156, 46.041004);
    path4.curveTo(22.156, 46.552006, 22.069, 47.014004, 21.896, 47.429005);
    path4.curveTo(21.723, 47.844006, 21.480999, 48.193005, 21.171, 48.475006);
    path4.curveTo(20.861, 48.757008, 20.487, 48.976006, 20.05, 49.131004);
    path4.curveTo(19.612999, 49.286003, 19.129, 49.363003, 18.601, 49.363003);
    path4.lineTo(17.383999, 49.363003);
    path4.lineTo(17.383999, 53.0);
    path4.closePath();
    // This inner loop spans x 17.385 to 20.57 and y 44.168 to 48.16. It is filled together with
    // the outer outline as one path.
    path4.moveTo(17.385, 44.168);
    path4.lineTo(17.385, 48.16);
    path4.lineTo(18.889, 48.16);
    path4.curveTo(19.089, 48.16, 19.287, 48.126, 19.484, 48.057);
    path4.curveTo(19.679998, 47.989, 19.859999, 47.877, 20.024, 47.722);
    path4.curveTo(20.188, 47.567, 20.32, 47.351, 20.42, 47.073);
    path4.curveTo(20.52, 46.795002, 20.57, 46.451, 20.57, 46.041);
    path4.curveTo(20.57, 45.877, 20.546999, 45.687, 20.501999, 45.474);
    path4.curveTo(20.456, 45.26, 20.362999, 45.055, 20.221998, 44.858997);
    path4.curveTo(20.079998, 44.663, 19.881998, 44.498997, 19.626999, 44.366997);
    path4.curveTo(19.372, 44.234997, 19.033998, 44.168995, 18.615, 44.168995);
    path4.lineTo(17.385, 44.168995);
    path4.closePath();
    g.fill(path4);
    GeneralPath path5 = new GeneralPath();
    path5.moveTo(32.219, 47.682);
    path5.curveTo(32.219, 48.510998, 32.13, 49.219997, 31.952002, 49.808);
    path5.curveTo(31.774002, 50.396, 31.549002, 50.888, 31.275002, 51.285);
    path5.curveTo(31.001001, 51.682, 30.694002, 51.994, 30.352001, 52.222);
    path5.curveTo(30.01, 52.45, 29.68, 52.62, 29.361002, 52.735);
    path5.curveTo(29.042002, 52.849, 28.750002, 52.922, 28.486002, 52.954002);
    path5.curveTo(28.222, 52.984, 28.026, 53.0, 27.898, 53.0);
    path5.lineTo(24.084002, 53.0);
    path5.lineTo(24.084002, 42.924);
    path5.lineTo(27.119001, 42.924);
    path5.curveTo(27.967001, 42.924, 28.712002, 43.059, 29.354002, 43.327);
    path5.curveTo(29.996002, 43.595, 30.530003, 43.954, 30.954002, 44.4);
    path5.curveTo(31.378002, 44.846004, 31.694002, 45.355003, 31.904003, 45.924);
    path5.curveTo(32.114, 46.494, 32.219, 47.08, 32.219, 47.682);
    path5.closePath();
    // This inner loop spans x 25.725 to 30.496 and y 44.168 to 51.797, inside path5's outer
    // outline.
    path5.moveTo(27.352, 51.797);
    path5.curveTo(28.463999, 51.797, 29.265999, 51.442, 29.758, 50.731003);
    path5.curveTo(30.25, 50.020004, 30.496, 48.99, 30.496, 47.641003);
    path5.curveTo(30.496, 47.222004, 30.446001, 46.807003, 30.346, 46.397003);
    path5.curveTo(30.245, 45.987003, 30.052, 45.616005, 29.765001, 45.283005);
    path5.curveTo(29.478003, 44.950005, 29.088001, 44.681004, 28.596, 44.476006);
    path5.curveTo(28.104, 44.271008, 27.466002, 44.168007, 26.682001, 44.168007);
    path5.lineTo(25.725, 44.168007);
    path5.lineTo(25.725, 51.79701);
    path5.lineTo(27.352, 51.79701);
    path5.closePath();
    g.fill(path5);
    // A single outline of straight segments spanning x 34.598 to 40.9 and y 42.924 to 53.
    GeneralPath path6 = new GeneralPath();
    path6.moveTo(36.266, 44.168);
    path6.lineTo(36.266, 47.34);
    path6.lineTo(40.476997, 47.34);
    path6.lineTo(40.476997, 48.461);
    path6.lineTo(36.266, 48.461);
    path6.lineTo(36.266, 53.0);
    path6.lineTo(34.598, 53.0);
    path6.lineTo(34.598, 42.924);
    path6.lineTo(40.9, 42.924);
    path6.lineTo(40.9, 44.168);
    path6.lineTo(36.266, 44.168);
    path6.closePath();
    g.fill(path6);
  }
}
