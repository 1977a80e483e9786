/*
 * Shows Date cells as text through the format given to setDateFormat, in the session time zone of
 * the row's stock. The base renders the cell first. Then, if a recap, a Date value and a format
 * are all present, the formatted string is rendered again so that stripes, alignment and font
 * apply to it.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Rendu d'une colonne en temps que date
 *
 *
 */
public class DateRenderer extends BaseRenderer {

    /**
     * One format instance is shared by every row, and each row's stock changes its time zone.
     */
    private DateFormat dateFormat;

    public DateRenderer(Color stripeColor, Color altStripeColor, int align) {
        super(stripeColor, altStripeColor, align);
    }

    public void setDateFormat(DateFormat format) {
        this.dateFormat = format;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        JLabel c = (JLabel) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);

        Recap recap = getRecap(table, row);
        if (recap == null)
            return c;

        if (value instanceof Date && dateFormat != null) {
            // When a stock has no exchange, the format keeps whatever time zone it was last given.
            if (recap.getStock().getExchange() != null)
                dateFormat.setTimeZone(DateHelper.sessionTimeZone(recap.getStock()));

            final Date date = (Date) value;
            // A time of zero or earlier, such as an unset epoch date, shows as an empty cell.
            if (date.getTime() > 0L)
                c = (JLabel) super.getTableCellRendererComponent(table,
                        dateFormat.format(date), isSelected, hasFocus, row, column);
            else
                c.setText("");

        }
        return c;
    }
}
