/*
 * Draws a styled line from p1 to p2 ending in a filled head at p2. The head shapes are built with
 * the tip at the origin and the body along negative x. drawArrow moves, rotates and scales the
 * transform so the tip lands on p2, then restores the saved transform.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public class ArrowDrawer {
    public void drawArrow(Graphics2D g2, Point p1, Point p2,
                          ObjetGraphique g) {

        AffineTransform saveXform = g2.getTransform();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.getStyle().apply(g2);
        // The shaft stops ARR_SIZE pixels short of p2, stepping back toward p1. Thickness 2 gives
        // 6 pixels, so the stroke's end sits under the head.
        int ARR_SIZE = 4 + (int) g.getStyle().getThickness();
        double dy = p1.y - p2.y;
        double dx = p1.x - p2.x;
        double angle = Math.atan2(dy, dx);
        double x = p2.x + ARR_SIZE * Math.cos(angle);
        double y = p2.y + ARR_SIZE * Math.sin(angle);

        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        g2.draw(new Line2D.Double(p1.x + .5, p1.y + .5, x + .5, y + .5));
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_DEFAULT);

        g2.translate(p2.getX() + .5, p2.getY() + .5);
        // The angle points from p2 back to p1; adding PI turns local +x toward p2, so the head's
        // body lies along the shaft.
        g2.rotate(angle + Math.PI);
        // Head scale grows by a quarter per unit of thickness above 1: thickness 1 gives 1,
        // thickness 5 gives 2.
        double styleThicknessFactor = 1f + (g.getStyle().getThickness() - 1f) / 4f;
        g2.scale(styleThicknessFactor, styleThicknessFactor);
        g2.fill(PlatformInfo.isDayByDay() ?
                createSmallArrowHead() :
                createArrowHead());

        // Stroke and antialiasing are set to fixed values, not to their values before the call.
        g2.setStroke(new BasicStroke());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);

        g2.setTransform(saveXform);
    }

    public GeneralPath createArrowHead() {
        GeneralPath arrowHead = new GeneralPath();
        float ARR_WIDTH = 9;
        float ARR_LENGTH = 1.5f * ARR_WIDTH;
        arrowHead.moveTo(0, 0);
        // Notched head: barbs at (-14.5, ±5.5), notch at (-10, 0).
        arrowHead.lineTo(-ARR_LENGTH - 1, -ARR_WIDTH / 2 - 1);
        arrowHead.lineTo(-ARR_LENGTH * 2 / 3 - 1, 0);
        arrowHead.lineTo(-ARR_LENGTH - 1, ARR_WIDTH / 2 + 1);
        arrowHead.closePath();
        return arrowHead;
    }

    /**
     * Plain triangle whose base is 7 pixels behind the tip and 10 pixels wide.
     */
    private GeneralPath createSmallArrowHead() {
        GeneralPath small = new GeneralPath();
        small.moveTo(0, 0);
        small.lineTo(-7, -5);
        small.lineTo(-7, 5);
        small.lineTo(0, 0);
        return small;
    }

}
