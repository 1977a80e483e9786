/*
 * Fills one compound path of five closed subpaths on a 20 by 20 grid, using a single colour set
 * just before the fill. Together they draw a pencil lying diagonally, with its cap at the top
 * right and its point at the bottom left. The three body strips all end along x − y ≈ 8.34, while
 * the cap's lower edge lies along x − y ≈ 9.86, so a gap of about 1.5 stays unpainted between
 * them.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icône d’une édition en ligne.
 */
public class PencilIcon extends ScalableIcon {
   /**
    * Paint for the whole pencil.
    */
   private Color color;

   public PencilIcon(int width, int height, Color color) {
      super(width, height);
      this.color = color;
   }

   @Override protected int getNaturalWidth() {
      return 20;
   }

   @Override protected int getNaturalHeight() {
      return 20;
   }

   @Override protected void paintShape(Graphics2D g) {
      // Cap: a rounded block whose lower edge runs straight from (12.65, 2.79) to (17.21, 7.35).
      GeneralPath gp0 = new GeneralPath();
      gp0.moveTo(17.969, 6.592);
      gp0.lineTo(17.208, 7.352);
      gp0.lineTo(12.648001, 2.7920003);
      gp0.lineTo(13.409, 2.0320003);
      gp0.curveTo(14.25, 1.1940002, 15.609, 1.1940002, 16.45, 2.0320003);
      gp0.lineTo(17.969002, 3.5530005);
      gp0.curveTo(18.807, 4.393, 18.807, 5.753, 17.969, 6.592);
      gp0.closePath();
      // Lower body strip, between x + y ≈ 23.04 and 24.56, rounded at its bottom-left end.
      gp0.moveTo(7.331, 15.711);
      gp0.curveTo(7.119, 15.9210005, 7.119, 16.259, 7.331, 16.469);
      gp0.curveTo(7.54, 16.681, 7.88, 16.681, 8.09, 16.469);
      gp0.lineTo(16.451, 8.113);
      gp0.lineTo(15.688, 7.3529997);
      gp0.lineTo(7.331, 15.711);
      gp0.closePath();
      // Upper body strip, between x + y ≈ 15.44 and 16.96, rounded at its bottom-left end.
      gp0.moveTo(3.529, 11.911);
      gp0.curveTo(3.319, 12.12, 3.319, 12.461, 3.529, 12.669001);
      gp0.curveTo(3.7380002, 12.8810005, 4.08, 12.8810005, 4.289, 12.669001);
      gp0.lineTo(12.648001, 4.3130007);
      gp0.lineTo(11.89, 3.5530007);
      gp0.lineTo(3.529, 11.911);
      gp0.closePath();
      // Middle strip, twice as wide as the other two at x + y ≈ 18.48 to 21.52; the gaps of about
      // 1.5 between it and its neighbours stay unpainted.
      gp0.moveTo(13.409, 5.071);
      gp0.lineTo(5.0490007, 13.43);
      gp0.curveTo(4.6280007, 13.85, 4.6300006, 14.533, 5.0490007, 14.951);
      gp0.curveTo(5.468001, 15.371, 6.1490006, 15.373, 6.5700006, 14.949);
      gp0.lineTo(14.929001, 6.5930004);
      gp0.lineTo(13.409, 5.071);
      gp0.closePath();
      // Point: curves follow the rounded lower ends of the strips, then straight edges lead down
      // to the tip at (1.40, 18.60).
      gp0.moveTo(6.568, 17.228);
      gp0.curveTo(6.311, 16.971, 6.187, 16.643002, 6.14, 16.309);
      gp0.curveTo(6.032, 16.326, 5.921, 16.343, 5.808, 16.343);
      gp0.curveTo(5.236, 16.343, 4.6940002, 16.115, 4.289, 15.711);
      gp0.curveTo(3.882, 15.304001, 3.659, 14.766001, 3.659, 14.190001);
      gp0.curveTo(3.659, 14.087001, 3.675, 13.984, 3.689, 13.882001);
      gp0.curveTo(3.3439999, 13.835001, 3.0219998, 13.683001, 2.7689998, 13.430001);
      gp0.curveTo(2.7459998, 13.4070015, 2.7389998, 13.373001, 2.715, 13.3480015);
      gp0.lineTo(1.4029999, 18.597002);
      gp0.lineTo(6.638, 17.286001);
      gp0.curveTo(6.615, 17.265, 6.589, 17.251, 6.568, 17.228);
      gp0.closePath();
      // The paint is set only here, so the five subpaths get one colour in a single fill.
      g.setPaint(color);
      g.fill(gp0);
   }
}
