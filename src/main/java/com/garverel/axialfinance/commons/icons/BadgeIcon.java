/*
 * Fills one closed outline in a single colour. The path coordinates are written in a 402 by 402
 * box, and the two natural-size overrides report that box to the ScalableIcon base. The requested
 * width and height go to the base constructor unchanged, so the path numbers and the overrides
 * must be changed together. The path is rebuilt on every paint, and only the colour is kept
 * between calls.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class BadgeIcon extends ScalableIcon {
    /**
     * Colour applied with setPaint just before the fill; the constructor stores it exactly as
     * passed.
     */
    private Color paintColor;

    public BadgeIcon(int width, int height, Color paintColor) {
        super(width, height);
        this.paintColor = paintColor;
    }

    @Override
    protected int getNaturalWidth() {
        return 402;
    }

    @Override
    protected int getNaturalHeight() {
        return 402;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        GeneralPath path = new GeneralPath();
        path.moveTo(345.176,382.016);
        path.lineTo(335.18,336.624);
        path.curveTo(334.613,333.955,333.185,331.956,330.896,330.629);
        path.curveTo(328.421,329.294,325.948,329.109,323.47598,330.061);
        path.lineTo(322.046,330.629);
        path.lineTo(318.616,331.484);
        path.curveTo(317.091,331.86002,315.331,332.29202,313.333,332.767);
        path.curveTo(311.334,333.243,309.00702,333.715,306.338,334.194);
        path.curveTo(303.683,334.67,300.862,335.101,297.919,335.481);
        path.curveTo(294.97,335.85397,291.78702,336.193,288.358,336.47998);
        path.curveTo(284.928,336.761,281.506,336.90497,278.077,336.90497);
        path.curveTo(253.903,336.90497,232.155,330.38797,212.838,317.34998);
        path.curveTo(193.518,304.30798,179.29,286.654,170.155,264.38898);
        // Horizontal edge at y 264.389. Together with the straight edges that follow at 213.849,
        // 183.871 and 133.049, it bounds two bands, each about 50.5 units tall, that jut out to
        // the right of the main curve.
        path.lineTo(280.641,264.38898);
        path.curveTo(282.73898,264.38898,284.642,263.67697,286.349,262.24597);
        path.curveTo(288.068,260.82196,289.115,259.06296,289.488,256.96198);
        path.lineTo(296.34,224.98497);
        path.curveTo(296.914,222.13797,296.34,219.56497,294.632,217.27898);
        path.curveTo(292.72897,214.99298,290.344,213.84898,287.49298,213.84898);
        path.lineTo(156.45299,213.84898);
        path.curveTo(155.88199,200.90698,155.88199,190.91498,156.45299,183.87099);
        path.lineTo(295.77798,183.87099);
        path.curveTo(300.922,183.87099,303.964,181.39899,304.91498,176.44998);
        path.lineTo(311.76697,143.90198);
        path.curveTo(312.33395,141.23798,311.67798,138.76598,309.76797,136.47998);
        path.curveTo(308.06097,134.19598,305.68198,133.04898,302.636,133.04898);
        path.lineTo(169.01599,133.04898);
        path.curveTo(178.53299,111.73198,192.80699,94.98298,211.84299,82.80098);
        path.curveTo(230.87698,70.61598,252.38498,64.52698,276.367,64.52698);
        path.curveTo(277.131,64.14698,279.936,64.24298,284.786,64.81298);
        path.curveTo(289.639,65.38098,292.40402,65.62098,293.06702,65.52498);
        path.curveTo(293.72403,65.43098,296.209,65.71798,300.48703,66.37998);
        path.curveTo(304.77103,67.04598,306.91403,67.37998,306.91403,67.37998);
        path.lineTo(311.91003,68.37798);
        path.curveTo(313.34103,68.665985,314.43503,68.89999,315.19504,69.09298);
        path.lineTo(316.33804,69.376976);
        path.curveTo(318.81003,70.141975,321.08804,69.90198,323.19003,68.66598);
        path.curveTo(325.28503,67.42498,326.61902,65.571976,327.19104,63.097977);
        path.lineTo(339.46906,17.702976);
        path.curveTo(340.03705,15.227976,339.74905,12.943976,338.61404,10.850976);
        path.curveTo(336.89905,8.562976,334.99304,7.135976,332.89905,6.566976);
        path.curveTo(315.39,2.19,296.92,0,277.51,0);
        path.curveTo(234.86902,0,196.759,12.185,163.16301,36.545);
        path.curveTo(129.56801,60.906998,106.393005,93.076996,93.64001,133.04599);
        // From here the outline steps out to x 56.528 twice: once between y 133.046 and 183.86,
        // and again between 213.841 and 264.367. Each tab has corners rounded by about 9.1 units
        // (65.663 − 56.528).
        path.lineTo(65.663,133.04599);
        path.curveTo(62.997,133.04599,60.81,133.90099,59.096,135.61398);
        path.curveTo(57.387,137.32498,56.528,139.51498,56.528,142.18098);
        path.lineTo(56.528,174.72899);
        path.curveTo(56.528,177.39299,57.384,179.583,59.096,181.29199);
        path.curveTo(60.811,183.00699,63.001,183.85999,65.663,183.85999);
        path.lineTo(84.793,183.85999);
        path.curveTo(84.218,192.999,84.127,202.986,84.505,213.84099);
        path.lineTo(65.663,213.84099);
        path.curveTo(63.189003,213.84099,61.048004,214.74399,59.24,216.55199);
        path.curveTo(57.433002,218.359,56.528,220.50099,56.528,222.97198);
        path.lineTo(56.528,255.236);
        path.curveTo(56.528,257.714,57.433,259.849,59.239998,261.663);
        path.curveTo(61.048996,263.471,63.189,264.367,65.662994,264.367);
        path.lineTo(92.786995,264.367);
        path.curveTo(104.77799,306.431,127.42999,339.887,160.739,364.724);
        // Lowest point of the outline, y 401.985, just inside the 402-unit natural height.
        path.curveTo(194.05,389.57,232.974,401.985,277.51,401.985);
        path.curveTo(281.13,401.985,284.79202,401.896,288.505,401.698);
        path.curveTo(292.225,401.507,295.69202,401.219,298.92902,400.843);
        path.curveTo(302.16302,400.46597,305.35303,400.042,308.49402,399.563);
        path.curveTo(311.63202,399.08398,314.489,398.616,317.05603,398.132);
        path.curveTo(319.62604,397.66,322.05304,397.185,324.33502,396.71198);
        path.curveTo(326.62103,396.22998,328.66702,395.71298,330.47803,395.13797);
        path.curveTo(332.28503,394.57397,333.80103,394.14197,335.04303,393.86197);
        path.curveTo(336.28204,393.57498,337.28104,393.23596,338.03702,392.86298);
        path.lineTo(339.46802,392.57498);
        path.curveTo(341.56302,391.81497,343.18103,390.43298,344.321,388.43097);
        path.curveTo(345.464,386.444,345.744,384.299,345.176,382.016);
        path.closePath();


        // The paint is left set on the caller's Graphics2D after the fill, so it stays in effect
        // for anything drawn next with the same context.
        g.setPaint(this.paintColor);
        g.fill(path);
    }
}
