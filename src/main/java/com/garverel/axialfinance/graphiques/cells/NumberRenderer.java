/*
 * Renders Number values as integers with the shared integer price format, always right-aligned, in
 * the table's plain or selection foreground with no up or down colouring. Other values keep what
 * the base renderer produced.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.display.PriceFormats;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 *  Handler pour gérer le rendu d'une colonne
 *  Par défaut le rendu est un nombre entier.
 *
 *
 */
public class NumberRenderer extends BaseRenderer {

    public NumberRenderer(Color stripe, Color altStripe, int align) {
        super(stripe, altStripe, align);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        JLabel c = (JLabel) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);

        if (value instanceof Number) {
            // longValue truncates, so 12.7 shows as 12 and -3.9 as -3.
            value = PriceFormats.getInteger().format(((Number) value).longValue());
            c = (JLabel) super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
        }

        // This overrides the alignment given at construction.
        c.setHorizontalAlignment(SwingConstants.RIGHT);
        c.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());

        applyStripe(table, c, isSelected, row);

        return c;
    }
}
