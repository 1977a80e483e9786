package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.fundamentals2.ChartLayout;
import com.garverel.axialfinance.fundamentals2.StockValues;

import java.util.List;

/**
 * Calcule les coordonnees pixel d'un graphique a partir d'une {@link ScaleCalculator}
 * (plages des axes) et d'une {@link ChartLayout} (dimensions de la zone de trace).
 */
public class ChartGeometry {

    /** Plages de valeurs a afficher sur chaque axe. */
    private ScaleCalculator axisRange;

    /** Dimensions de la zone de trace. */
    private ChartLayout plotArea;

    /** Periodes a afficher. */
    private List<StockValues> periods;

    public ChartGeometry(ScaleCalculator axisRange, ChartLayout plotArea) {
        this.axisRange = axisRange;
        this.plotArea = plotArea;
    }

    public void setPeriods(List<StockValues> periods) {
        this.periods = periods;
    }

    /* ----------------------------------------------------------------- */
    /* Calcul des pas (px par unité) */
    /* ----------------------------------------------------------------- */

    /** Pixels par unite sur l'axe primaire. */
    public double scaleY() {
        // Pixels per unit on the primary axis: for a plot height of 300 and a total count of 10,
        // this gives 30 px per unit. A count of 0 gives infinity.
        return (double) (plotArea.getPlotHeight()) / axisRange.getPrimaryTotalCount();
    }

    /** Pixels par unite sur l'axe secondaire. */
    public double scaleVolume() {
        // Also based on plot height, so the secondary axis is vertical.
        return (double) (plotArea.getPlotHeight()) / axisRange.getSecondaryTotalCount();
    }

    /** Pixels par unite sur l'axe tertiaire. */
    public double scaleX() {
        // The tertiary axis runs horizontally across the plot width.
        return (double) (plotArea.getPlotWidth()) / axisRange.getTertiaryTotalCount();
    }

    /* ----------------------------------------------------------------- */
    /* Coordonnees utiles (en pixels absolus) */
    /* ----------------------------------------------------------------- */

    /** Position Y (px) de l'index passe en argument, sur l'axe primaire. */
    public int yOfValue(int index) {
        // Counts down from the top, so index 0 lies at the bottom and the total count at the top
        // margin.
        return plotArea.getTopMargin()
                + (int) Math.round((axisRange.getPrimaryTotalCount() - index) * scaleY());
    }

    /** Position Y (px) de la valeur 0, sur l'axe primaire. */
    public int xOfZero() {
        // The zero line sits at top/(top-bottom) of the height; for a range of 20 to -10 on 300
        // px, it is 20/30*300=200 px below the top margin.
        return plotArea.getTopMargin() + (int) Math.round(
                axisRange.getPrimaryTop() * plotArea.getPlotHeight() / (axisRange.getPrimaryTop() - axisRange.getPrimaryBottom()));
    }

    /** Position X (px) de la valeur 0, sur l'axe tertiaire. */
    public int yOfZero() {
        // For a range of -5 to 15 on 200 px, zero lies 5/20*200=50 px right of the label width.
        return plotArea.getLabelWidth() - (int) Math.round(axisRange.getTertiaryBottom() * plotArea.getPlotWidth()
                / (axisRange.getTertiaryTop() - axisRange.getTertiaryBottom()));
    }

    /** Position Y (px) de l'index passe en argument, decale de la base de l'axe primaire. */
    public int barTopYByEntry(int periodIndex) {
        // Rises from the base line like yOfValue, offset by the primary base count.
        return plotArea.getTopMargin() + (int) Math.round(
                (axisRange.getPrimaryTotalCount() - periodIndex - axisRange.getPrimaryCountB()) * scaleY());
    }

    /** Position Y (px) de l'index passe en argument, sur l'axe secondaire. */
    public double yOfSecondaryValue(int periodIndex) {
        return plotArea.getTopMargin() + Math.round((axisRange.getSecondaryTotalCount() - periodIndex) * scaleVolume());
    }

    /** Position X (px) de l'index passe en argument, sur l'axe tertiaire. */
    public double xOfIndex(int periodIndex) {
        return plotArea.getLabelWidth() + Math.round(periodIndex * scaleX());
    }

    /** Position Y (px) de la ligne de base, sur l'axe primaire. */
    public double baseY() {
        return plotArea.getHeight() - plotArea.getBottomMargin() - axisRange.getPrimaryCountB() * scaleY();
    }

    /** Position top Y (px) de la periode passee en argument, sur l'axe primaire. */
    public double barTopY(int periodIndex) {
        // Bar height is the value's share of the primary span; for a value of 5 with a span of 30
        // on 300 px, this gives 50 px. Bars rise from the base line given by baseY.
        double barHeight = Math.round(periods.get(periodIndex).getValue()
                / (axisRange.getPrimaryTop() - axisRange.getPrimaryBottom()) * plotArea.getPlotHeight());
        return plotArea.getHeight() - plotArea.getBottomMargin() - barHeight
                - axisRange.getPrimaryCountB() * scaleY();
    }

    /** Hauteur (px) de la periode passee en argument, sur l'axe primaire */
    public double barHeight(int periodIndex) {
        return Math.round(periods.get(periodIndex).getValue()
                / (axisRange.getPrimaryTop() - axisRange.getPrimaryBottom()) * plotArea.getPlotHeight());
    }

    /** Position top Y (px) de la valeur precedente de la periode passee en argument, sur l'axe secondaire. */
    public double yOfEntryLine(int periodIndex) {
        // Unlike barTopY, this measures from the secondary bottom and has no base offset.
        double barHeight = Math.round(
                (periods.get(periodIndex).getPreviousValue() - axisRange.getSecondaryBottom())
                        / (axisRange.getSecondaryTop() - axisRange.getSecondaryBottom()) * plotArea.getPlotHeight());
        return plotArea.getHeight() - plotArea.getBottomMargin() - barHeight;
    }

    /** Longueur (px) de la valeur precedente de la periode passee en argument, sur l'axe tertiaire. */
    public double xOfEntry(int periodIndex) {
        return Math.round((periods.get(periodIndex).getPreviousValue() - axisRange.getTertiaryBottom())
                / (axisRange.getTertiaryTop() - axisRange.getTertiaryBottom()) * plotArea.getPlotWidth());
    }
}
