/*
 * Formats Date values as HH:mm:ss in the session time zone of the row's stock, then passes the
 * text to the base renderer. Times of zero or earlier become empty. When a row has no recap, or
 * the value is not a Date, the value passes through unformatted.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;

/**
 * Handler pour gérer les colonnes exprimants un temps (heure)
 *
 *
 */
public class TimeRenderer extends BaseRenderer {

    /**
     * One SimpleDateFormat is shared by every row, and each row's stock resets its time zone.
     */
    protected DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$

    public TimeRenderer(Color stripeColor, Color altStripeColor, int align) {
        super(stripeColor, altStripeColor, align);

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        // The recap is looked up before base rendering, because the value it controls must be
        // replaced before the base sees it.
        Recap recap = getRecap(table, row);

        /**
         * Si pas de recap on oublie.
         *
         */

        if (recap != null && value instanceof Date) {
            Date date = (Date) value;
            if (date.getTime() > 0) {
                // When a stock has no exchange, the format keeps the time zone set by an earlier
                // row.
                if (recap.getStock().getExchange() != null)
                    timeFormat.setTimeZone(DateHelper.sessionTimeZone(recap
                                                                        .getStock()));
                value = timeFormat.format((Date) value);
            } else
                value = ""; //$NON-NLS-1$
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
