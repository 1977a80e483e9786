/*
 * Fills a trophy emblem in one colour on a 170-unit square: a cup with a cut-out highlight, a
 * separate base, and five leaf shapes on each side. Every subpath goes into a single GeneralPath,
 * so one fill call draws the whole emblem, and the left and right parts mirror each other about x
 * = 85.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class StockMapper extends ScalableIcon {
    /**
     * Stored as passed and applied only once the whole path has been built.
     */
    private final Color fillColor;
    public StockMapper(int width, int height, Color fillColor) {
        super(width, height);
        this.fillColor = fillColor;
    }

    /**
     * Both natural dimensions match the path's extent, whose coordinates run from about 0 to 170
     * on each axis.
     */
    @Override
    protected int getNaturalWidth() {
        return 170;
    }

    @Override
    protected int getNaturalHeight() {
        return 170;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        // All subpaths share the default non-zero winding rule, so whether an inner subpath fills
        // or cuts out depends on the direction it is traced.
        GeneralPath path = new GeneralPath();
        // Cup: from the top-left corner down to the stem at (74.77, 124.13), across to (95.23,
        // 124.13) and back up to (135.50, 0); the y of -2.25e-05 is effectively the top edge, and
        // 34.5033 + 135.497 = 170 shows the mirror about x = 85.
        path.moveTo(34.5033, -2.25446e-05);
        path.curveTo(34.5033, 77.9825, 69.8215, 98.0124, 74.7654, 124.133);
        path.lineTo(95.2348, 124.133);
        path.curveTo(100.196, 98.0313, 135.497, 77.9825, 135.497, -2.25446e-05);
        path.closePath();
        // Highlight in the cup's left half; it runs clockwise against the cup's counter-clockwise
        // outline, so under non-zero winding it stays unfilled instead of adding paint.
        path.moveTo(51.0175, 12.9939);
        path.lineTo(63.4205, 12.9939);
        path.curveTo(63.5073, 41.8, 68.9542, 72.8946, 82.7276, 98.8258);
        path.curveTo(65.5542, 77.1881, 52.5267, 49.9708, 51.0175, 12.9939);
        path.closePath();
        // Base: a band from y 159.01 to 170 whose top curves in to the stem between x 74.96 and
        // 95.03 at y 134.44, leaving a gap above it from y 124.13 down to 134.44 that keeps it
        // apart from the cup.
        path.moveTo(116.103, 159.01);
        path.lineTo(116.103, 169.999);
        path.lineTo(53.8971, 169.999);
        path.lineTo(53.8971, 159.01);
        path.curveTo(70.0124, 159.01, 74.245, 144.276, 74.9562, 134.441);
        // Both control points sit on y 134.441, so this curve draws a straight horizontal edge.
        path.curveTo(74.9562, 134.441, 94.3501, 134.441, 95.0266, 134.441);
        path.curveTo(95.7378, 144.276, 99.5194, 159.01, 116.103, 159.01);
        path.closePath();
        // Right-hand leaves, from the lowest beside the stem up to the topmost near (155.1, 8.81);
        // the first four each include one short straight segment on the side facing the cup.
        path.moveTo(145.332, 120.123);
        path.curveTo(135.393, 115.224, 126.858, 118.648, 121.567, 122.393);
        path.curveTo(126.841, 118.648, 132.929, 111.082, 132.86, 99.204);
        path.curveTo(114.507, 107.223, 116.606, 118.478, 113.275, 125.04);
        path.curveTo(111.037, 129.448, 106.146, 127.159, 106.146, 127.159);
        path.lineTo(104.636, 129.883);
        path.curveTo(111.887, 134.025, 133.45, 134.195, 145.332, 120.123);
        path.closePath();
        path.moveTo(162.645, 89.0472);
        path.curveTo(152.861, 89.7848, 147.639, 97.2369, 144.916, 102.666);
        path.curveTo(147.639, 97.2369, 149.27, 87.6665, 144.569, 78.2662);
        path.curveTo(133.172, 93.1704, 139.244, 101.114, 139.174, 107.848);
        path.curveTo(139.139, 111.139, 135.705, 111.063, 135.705, 111.063);
        path.lineTo(135.757, 114.184);
        path.curveTo(137.977, 113.881, 158.1, 108.661, 162.645, 89.0472);
        path.closePath();
        path.moveTo(169.982, 59.163);
        path.curveTo(161.69, 62.4541, 158.932, 70.5304, 157.822, 75.9587);
        path.curveTo(158.95, 70.5304, 158.1, 61.5651, 151.907, 54.7182);
        path.curveTo(145.419, 70.6817, 152.479, 75.9209, 153.954, 81.7653);
        path.curveTo(154.665, 84.6213, 151.647, 86.456, 151.647, 86.456);
        path.lineTo(153.694, 87.8367);
        path.curveTo(154.145, 87.6098, 170.607, 77.5475, 169.982, 59.163);
        path.closePath();
        path.moveTo(168.577, 29.8653);
        path.curveTo(162.176, 35.0098, 161.378, 42.9159, 161.673, 47.9092);
        path.curveTo(161.378, 42.9159, 158.88, 35.2557, 151.924, 31.0568);
        path.curveTo(150.051, 46.642, 157.371, 49.1953, 160.008, 53.8482);
        path.curveTo(161.291, 56.1179, 160.164, 58.9361, 160.164, 58.9361);
        path.lineTo(162.176, 58.7848);
        path.curveTo(162.176, 58.7848, 162.367, 57.8012, 163.373, 55.3802);
        path.curveTo(165.437, 50.387, 172.272, 45.0531, 168.577, 29.8653);
        path.closePath();
        path.moveTo(155.099, 8.81395);
        path.curveTo(155.099, 8.81395, 153.156, 16.4741, 154.786, 22.2618);
        path.curveTo(156.521, 28.4277, 160.962, 32.778, 160.962, 32.778);
        path.curveTo(160.962, 32.778, 163.373, 26.0446, 161.656, 19.4057);
        path.curveTo(160.095, 13.2587, 155.099, 8.81395, 155.099, 8.81395);
        path.closePath();
        // Left-hand leaves nearly mirror the right ones in the same bottom-to-top order, for
        // example 24.6676 here against 145.332 on the right, which sum to 170.
        path.moveTo(65.3634, 129.844);
        path.lineTo(63.8542, 127.121);
        path.curveTo(63.8542, 127.121, 58.9624, 129.409, 56.7246, 125.002);
        path.curveTo(53.394, 118.439, 55.493, 107.186, 37.14, 99.1662);
        path.curveTo(37.0879, 111.044, 43.1594, 118.629, 48.4328, 122.355);
        path.curveTo(43.1594, 118.61, 34.6073, 115.186, 24.6676, 120.085);
        path.curveTo(36.5502, 134.195, 58.1124, 134.025, 65.3634, 129.844);
        path.closePath();
        path.moveTo(34.2431, 114.202);
        path.lineTo(34.2951, 111.082);
        path.curveTo(34.2951, 111.082, 30.8604, 111.158, 30.8257, 107.866);
        path.curveTo(30.7563, 101.133, 36.8277, 93.1704, 25.4308, 78.2851);
        path.curveTo(20.7298, 87.6665, 22.3604, 97.2559, 25.0839, 102.684);
        path.curveTo(22.3604, 97.2559, 17.1564, 89.8226, 7.35539, 89.0661);
        path.curveTo(11.9002, 108.661, 32.0226, 113.881, 34.2431, 114.202);
        path.closePath();
        path.moveTo(16.3064, 87.8367);
        path.lineTo(18.3533, 86.456);
        path.curveTo(18.3533, 86.456, 15.3349, 84.6402, 16.0462, 81.7653);
        path.curveTo(17.5206, 75.9209, 24.5808, 70.6817, 18.0931, 54.7182);
        path.curveTo(11.8829, 61.5651, 11.0502, 70.5304, 12.1778, 75.9587);
        path.curveTo(11.0502, 70.5304, 8.30947, 62.4541, 0.0176443, 59.163);
        path.curveTo(-0.606844, 77.5475, 15.8553, 87.6098, 16.3064, 87.8367);
        path.closePath();
        path.moveTo(6.62682, 55.3613);
        path.curveTo(7.63294, 57.8012, 7.82375, 58.7658, 7.82375, 58.7658);
        path.lineTo(9.83599, 58.9171);
        path.curveTo(9.83599, 58.9171, 8.70844, 56.0989, 9.99211, 53.8293);
        path.curveTo(12.6288, 49.1953, 19.9492, 46.623, 18.0757, 31.0379);
        path.curveTo(11.1196, 35.2557, 8.62171, 42.9159, 8.32681, 47.9092);
        path.curveTo(8.62171, 42.9159, 7.82375, 35.0098, 1.42275, 29.8653);
        path.curveTo(-2.27214, 45.0531, 4.56253, 50.387, 6.62682, 55.3613);
        path.closePath();
        path.moveTo(8.32681, 19.3679);
        path.curveTo(6.62682, 26.0068, 9.02069, 32.7402, 9.02069, 32.7402);
        path.curveTo(9.02069, 32.7402, 13.4788, 28.3899, 15.1962, 22.2239);
        path.curveTo(16.8094, 16.4552, 14.8839, 8.77611, 14.8839, 8.77611);
        path.curveTo(14.8839, 8.77611, 9.90538, 13.2587, 8.32681, 19.3679);
        path.closePath();

        // The paint is set only after the path is complete and is left on the caller's Graphics2D
        // afterwards.
        g.setPaint(fillColor);
        g.fill(path);
    }
}
