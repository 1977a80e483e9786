/*
 * Turns any Number value into text with the NumberFormat given at construction, then leaves
 * stripes, alignment and font to the base renderer; other values pass through unchanged.
 */
package com.garverel.axialfinance.graphiques.cells;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;

/**
 *  Handler pour gérer les prix et autres pourcentages
 *
 *
 */
public class FormattedRenderer extends BaseRenderer {

    private NumberFormat formatter;

    public FormattedRenderer(Color stripeColor, Color altStripeColor, int align, NumberFormat formatter) {
        super(stripeColor, altStripeColor, align);
        this.formatter = formatter;
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        if (value instanceof Number) {
            // Every Number goes through doubleValue, so an Integer 5 is formatted as 5.0 would be,
            // for example "5.00" with a two-decimal format.
            value = formatter.format(((Number) value).doubleValue());
        }
        return super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
    }

}
