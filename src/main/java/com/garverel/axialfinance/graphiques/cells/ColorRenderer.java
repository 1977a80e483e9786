/*
 * Colours a cell's text by the row's percentage gap to the close. It keeps the parent's rendering,
 * then looks up the row's recap and sets the foreground from colorForValue applied to that gap.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 *  Handler pour gérer le rendu de couleur selon l'écart en pourcentage
 *  à la clôture.
 *
 *
 */
public class ColorRenderer extends PreviousCloseRenderer {

    public ColorRenderer(Color stripeColor, Color altStripeColor, int align) {
        super(stripeColor, altStripeColor, align);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        Component c = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);

        Recap recap = getRecap(table, row);

        // When a row has no recap, it keeps the colours the parent rendering chose.
        if (recap == null)
            return c;

        c.setForeground(colorForValue(table,recap.getPcEcartClose(), isSelected));

        return c;
    }
}
