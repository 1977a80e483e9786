/*
 * Fills a padlock in one caller-chosen colour through the ScalableIcon hooks: the constructor
 * passes the requested size to the superclass and keeps the colour, the size methods report the
 * 16-unit square the path is laid out in, and paintShape builds and fills one path.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class LockIcon4 extends ScalableIcon {
    /**
     * Read only by paintShape and stored as passed, with no null check here.
     */
    private Color fillColor;
    public LockIcon4(int width, int height, Color fillColor) {
        super(width, height);
        
        this.fillColor = fillColor;
    }
    
    /**
     * With getNaturalHeight, this matches the hard-coded path, whose points all lie between 0 and
     * 16 on both axes.
     */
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
        // The paint is set on the caller's Graphics2D and not restored, so later drawing on the
        // same context keeps this colour.
        g.setPaint(fillColor);
        
        // A default GeneralPath uses the non-zero winding rule, so the two inner subpaths are cut
        // out only because they run in the opposite direction to the outer body.
        GeneralPath path = new GeneralPath();
        // Outer body: the shackle arc around (8, 2.875) with radius 2.875, then the slanted sides
        // and rounded bottom corners of the case.
        path.moveTo(8.0, 0.0);
        path.curveTo(6.4148803, 0.0, 5.125, 1.2898788, 5.125, 2.875);
        path.curveTo(5.125, 3.6754882, 5.454686, 4.4001365, 5.984375, 4.921875);
        path.lineTo(3.1582031, 4.921875);
        path.curveTo(2.7705374, 4.921875, 2.4395044, 5.198535, 2.3710938, 5.580078);
        path.lineTo(0.671875, 15.058594);
        path.curveTo(0.63014, 15.291915, 0.69358164, 15.531116, 0.8457031, 15.712891);
        path.curveTo(0.9978098, 15.894665, 1.2239242, 16.0, 1.4609375, 16.0);
        path.lineTo(14.539062, 16.0);
        path.curveTo(14.776074, 16.0, 15.0022, 15.894673, 15.154297, 15.712891);
        path.curveTo(15.306386, 15.531116, 15.369906, 15.291915, 15.328125, 15.058594);
        path.lineTo(13.628906, 5.580078);
        path.curveTo(13.560529, 5.198535, 13.229474, 4.921875, 12.841797, 4.921875);
        path.lineTo(10.015625, 4.921875);
        path.curveTo(10.545325, 4.4001365, 10.875, 3.6754882, 10.875, 2.875);
        // A control y of 5.9e-16 is effectively zero, so the curve meets the start point (8, 0)
        // level.
        path.curveTo(10.875, 1.2898788, 9.585111, 5.9211896E-16, 8.0, 0.0);
        path.closePath();
        // Hole in the shackle: a circle of radius 1.2734 about (8, 2.875), made of four Béziers
        // whose control offset 0.7023 is about 0.552 times the radius, the usual quarter-circle
        // approximation.
        path.moveTo(8.0, 1.6015625);
        path.curveTo(8.702288, 1.6015625, 9.2734375, 2.1727133, 9.2734375, 2.875);
        path.curveTo(9.2734375, 3.577287, 8.702288, 4.1484375, 8.0, 4.1484375);
        path.curveTo(7.297714, 4.1484375, 6.7265625, 3.577287, 6.7265625, 2.875);
        path.curveTo(6.7265625, 2.1727133, 7.297714, 1.6015625, 8.0, 1.6015625);
        path.closePath();
        // Shape cut from the case face, with horizontal bars at y 9.51 to 10.21 and 10.94 to 11.64
        // joined to a curved body.
        path.moveTo(8.8046875, 7.0);
        path.curveTo(9.513159, 7.0, 10.081603, 7.159291, 10.509766, 7.4765625);
        path.lineTo(10.056641, 8.46875);
        path.curveTo(9.810216, 8.200763, 9.415181, 8.066406, 8.873047, 8.066406);
        path.curveTo(8.087568, 8.066406, 7.549315, 8.548709, 7.2597656, 9.509766);
        path.lineTo(9.630859, 9.509766);
        path.lineTo(9.376953, 10.207031);
        path.lineTo(7.126953, 10.207031);
        path.curveTo(7.1177125, 10.330244, 7.1132812, 10.452134, 7.1132812, 10.572266);
        path.curveTo(7.1132812, 10.698558, 7.1177125, 10.821274, 7.126953, 10.941406);
        path.lineTo(9.082031, 10.941406);
        path.lineTo(8.832031, 11.638672);
        path.lineTo(7.2558594, 11.638672);
        path.curveTo(7.517686, 12.501158, 8.030179, 12.933594, 8.791016, 12.933594);
        path.curveTo(9.407078, 12.933594, 9.8597145, 12.711969, 10.152344, 12.271484);
        path.lineTo(10.152344, 13.537109);
        path.curveTo(9.788867, 13.84514, 9.306866, 14.0, 8.703125, 14.0);
        path.curveTo(7.9823327, 14.0, 7.39256, 13.781154, 6.9335938, 13.34375);
        path.curveTo(6.508511, 12.937149, 6.2228994, 12.368705, 6.078125, 11.638672);
        path.lineTo(5.4902344, 11.638672);
        path.lineTo(5.4902344, 10.941406);
        path.lineTo(5.986328, 10.941406);
        path.curveTo(5.9678464, 10.68266, 5.9650674, 10.438054, 5.9804688, 10.207031);
        path.lineTo(5.4902344, 10.207031);
        path.lineTo(5.4902344, 9.509766);
        path.lineTo(6.078125, 9.509766);
        path.curveTo(6.2383013, 8.782813, 6.5452414, 8.193866, 6.998047, 7.7441406);
        path.curveTo(7.4939766, 7.248211, 8.096216, 7.0, 8.8046875, 7.0);
        path.closePath();
        
        g.fill(path);
    }
}
