/*
 * Draws a two-point trend line as an arrow in a given pane, using that pane's price scale for the
 * row and PointMapper for the column. Only the first two points count, and a null chart or fewer
 * than two points draws nothing.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class TrendLineDrawer {
    public static void drawTrendLine(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart, int pane) {
        if (chart == null) {
            return;
        }

        List<PointObjet> points = graphique.getPoints();

        if (points.size() <= 1) {
            return;
        }

        PriceScale pane_chart = chart.newPaneView(pane);

        PointObjet pt1 = points.get(0);
        int k1 = PointMapper.toScreenX(chart, pt1, graphique.getPeriodicite());
        int j1 = pane_chart.priceToY(pt1.getYValue());

        PointObjet pt2 = points.get(1);
        int k2 = PointMapper.toScreenX(chart, pt2, graphique.getPeriodicite());
        int j2 = pane_chart.priceToY(pt2.getYValue());

        // The screen points are recorded before the arrow is drawn, replacing any earlier entry
        // for the object.
        List<Point> pts = new ArrayList();
        pts.add(new Point(k1, j1));
        pts.add(new Point(k2, j2));

        chart.getObjectPoints().put(graphique, pts);

        ArrowDrawer arrowDrawer = new ArrowDrawer();
        arrowDrawer.drawArrow(graphics, new Point(k1, j1), new Point(k2, j2), graphique);
    }
}
