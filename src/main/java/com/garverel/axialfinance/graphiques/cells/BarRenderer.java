/*
 * Draws a numeric cell as a horizontal bar, measured against ratio thresholds read from the data
 * configuration and the maximum ratio reported by the source. The table first calls
 * getTableCellRendererComponent, which stores the row, value and selection state in fields of this
 * single shared component, and then paint draws from those fields, so the two calls must come in
 * that order for each cell. The scale fits the larger of the session ratio and the source ratio to
 * the width. Markers for the open and session ratios are drawn over the bar.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.graphiques.columns.VolumeAlertManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.configuration.Configuration;

/**
 * A cell renderer drawing the cell value as a horizontal bar
 *
 */
public class BarRenderer extends JComponent implements TableCellRenderer {

    /**
     * These fields hold the state of the cell prepared last, and every cell overwrites them.
     */
    private int row;
    private double value;
    private boolean selected;
    private VolumeAlertManager source;
    private Color background, altBackground;
    private Configuration config;

    /**
     * The odd-row colour comes first and the even-row colour second; either may be null.
     */
    public BarRenderer(Color altBackground, Color background) {
        this.config = PreferencesStore.getInstance().getDataConfiguration();
        this.background = background;
        this.altBackground = altBackground;
    }

    /**
     * Provide a source object for the maximum ratio
     *
     * @param source
     */
    public void setSource(VolumeAlertManager source) {
        this.source = source;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        this.row = row;
        this.selected = isSelected;
        // A value that is not a Double is drawn as zero, so no bar shows.
        if (value instanceof Double) {
            this.value = (Double) value;
        } else {
            this.value = 0;
        }

        return this;
    }

    @Override
    public void paint(Graphics g) {

        // Preferences are read on every paint, so a changed ratio shows at the next repaint.
        final double sessionRate = config.getDouble("realtime.seance.ratio", 0.5D);
        final double openRate = config.getDouble("realtime.open.ratio", 0.2D);
        final double sourceRate = source.getMaxVolumeRatio();

        /*
         * pixels per ratio unit, scaled on the larger of the session and source ratios
         */
        double scale;

        if (sessionRate >= sourceRate) {
            scale = (getWidth() - 2) / sessionRate;
        } else {
            scale = (getWidth() - 2) / sourceRate;
        }

        // Example: width 102, session 0.5 and source 0.8 give scale 100 / 0.8 = 125 px per unit,
        // so a value of 0.4 gives 50 px, the open marker sits at 25 and the session marker at
        // round(62.5) = 63.
        int rectWidth = (int) Math.round(value * scale);

        int offset = (int) Math.round(openRate * scale);
        int offset2 = (int) Math.round(sessionRate * scale);

        int oneLine = (int) Math.round(1.0 * scale);

        Color c = chooseBackground();

        g.setColor(c);

        /**
         * Clean the background
         */
        g.fillRect(0, 0, getWidth(), getHeight());

        /**
         * draw the light line
         */
        g.setColor(ColorPalette.getLightGreen());
        // This band spans one full ratio unit, and the value bar painted next covers it from the
        // left.
        g.fillRect(1, 1, oneLine, getHeight() - 2);

        /**
         * Fill a rectangle representing current value
         */

        g.setColor(ColorPalette.getBrightGreen());
        g.fillRect(1, 1, rectWidth, getHeight() - 2);

        // The markers are 2 px wide and are painted after the bar so they stay visible over it.
        g.setColor(Color.BLUE);
        g.fillRect(offset2, 1, 2, getHeight() - 2);

        g.setColor(Color.GRAY);
        g.fillRect(offset, 1, 2, getHeight() - 2);
    }

    /**
     * Even rows take background and odd rows altBackground, falling back to background when
     * altBackground is null, and selected cells use the look-and-feel selection colour.
     */
    private Color chooseBackground() {
        if (!selected) {
            if (row % 2 == 0 && background != null)
                return background;
            if (row % 2 != 0 && altBackground != null)
                return altBackground;
            else
                return background;
        } else {
            return UIManager.getColor("Table.selectionBackground");
        }
    }
}
