package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 * Painter for drawing the level labels and lines on indicators graph
 */
public class LevelLabelPainter
{
    /**
     * List of the indicator level specifications
     */
    private GraphIndicatorFormat levels;

    /**
     * Create an indicator level label painter
     *
     * @param   levels      List of the indicator level specifications
     */
    public LevelLabelPainter(GraphIndicatorFormat levels)
    {
        // The levels may be null, in which case no level is drawn.
        this.levels = levels;
    }

    /**
     * Draw a set of level labels and lines on a chart
     *
     * @param   gg              The Graphics2D instance to use for drawing
     * @param   c               The ChartPanel on which to draw the levels
     * @param   hi              The top indicator value
     * @param   lo              The bottom indicator value
     * @param   pane            The index of the indicator pane being drawn
     */
    public void drawLevelLabels(Graphics2D gg, ChartPanel c, double hi, double lo, int pane)
    {
        // Create the price-to-pixel converter
        PriceScale pane_view = c.newPaneView(pane);

        // Save the graphics context line style
        LineStyle owner_label_style = new LineStyle(gg);

        // Set the graphics context antialiasing properties
        gg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,WindowPlacement.getTextAntialiasingHint());

        // For each of the levels
        for (int x=1 ; x<=2 ; ++x) {
            // If the levels exist
            if (levels != null) {
                // And we are using this level
                if (levels.getLabelStyle().getLevelStyle(x).isVisible()) {
                    // Get the level value
                    double level_value = levels.getLabelStyle().getLevelValue(x);

                    // If the level falls within the pane
                    if (level_value >= lo && level_value <= hi) {
                        // Get the associated label text
                        gg.setFont(FontFactory.getLevelLabelFont());
                        // The level is formatted with up to five decimals, using the level-label
                        // font.
                        TextLayout target_label_layout = new TextLayout(PriceFormats.getUpToFiveDecimals().format(level_value), gg.getFont(), gg.getFontRenderContext());

                        // Calculate the label height and width
                        int target_label_half_height = (int)(target_label_layout.getBounds().getHeight()/2.0);
                        int target_label_width = (int) target_label_layout.getBounds().getWidth();

                        // Convert the indicator value to a y-coordinate
                        int target_y = pane_view.priceToY(level_value);

                        // Draw a rectangle for the background of the label text
                        gg.setColor(c.getAxisColor());
                        // The background sits at x=1 and pads the text by 2 px on each side. For
                        // example, text 30 px wide and 6 px half-height at y=100 gives a box at
                        // (1,92) with size 34x16.
                        gg.fill(new Rectangle2D.Double(1, target_y - target_label_half_height - 2, target_label_width + 4, 2*target_label_half_height + 4));

                        // Draw the label text
                        gg.setColor(GraphColorPalette.isBackgroundDark(c) ? Color.BLACK:Color.WHITE);
                        target_label_layout.draw(gg,2,target_y + target_label_half_height);

                        // Draw a horizontal line for the label
                        gg.setColor(c.getTextColor());
                        levels.getLabelStyle().getLevelStyle(x).apply(gg);
                        // The line starts just past the label box and runs to the plot width,
                        // using the level's own line style.
                        gg.drawLine(target_label_width+4, target_y, c.getGraphWidth(), target_y);
                    }
                }
            }
        }

        // Reset the graphics context antialiasing properties
        gg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        // Restore the graphics context line style
        owner_label_style.apply(gg);
    }
}
