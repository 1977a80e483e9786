/*
 * Shows an icon with no text: the base renderer receives null as its value. A ScalableIcon is
 * scaled to the row height in units of 16 px, rounded to one decimal and at least 1. Any other
 * Icon is shown as it is. Exceptions are printed, and the label is still returned.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 *  Handler pour gérer le rendu des icones.
 *
 */
public class IconRenderer extends BaseRenderer {

    public IconRenderer(Color stripe, Color altStripe, int align) {
        super(stripe, altStripe, align);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        JLabel c = (JLabel) super.getTableCellRendererComponent(table,
                null, isSelected, hasFocus, row, column);

        try {
            // The icon is cleared first, so any value that is not an Icon leaves an empty cell.
            c.setIcon(null);
            if (value instanceof ScalableIcon) {
                ScalableIcon icon = (ScalableIcon) value;

                int rowHeight = table.getRowHeight();
                /*
                 * scale the icon with the row height, never below 1
                 */
                double iconSize = rowHeight / 16d;
                // Example: row height 20 gives 1.25, then round(12.5) / 10 = 1.3; row height 12
                // gives 0.75, which rounds to 0.8 and is raised to 1.0.
                iconSize = Math.round(10 * iconSize) / 10d;
                iconSize = Math.max(1.0d, iconSize);

                // The scale is set on the value's icon object itself, not on a copy.
                icon.setScale(iconSize);
                c.setIcon(icon);
            } else if (value instanceof Icon) {
                c.setIcon((Icon) value);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        return c;
    }
}
