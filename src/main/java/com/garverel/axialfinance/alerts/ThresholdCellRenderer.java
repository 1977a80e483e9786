/*
 * Renders a table cell for a stock row as the stock's cached note value, and highlights it when
 * the latest cached close sits near that note.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.StockNoteCache;
import com.garverel.commons.Tick;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class ThresholdCellRenderer extends BaseCellRenderer {

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Text set by the superclass is discarded, so a cell with no cached note, or with a note
        // of 0 or less, stays blank.
        setText("");
        StockRow stockRow = (StockRow) value;
        Object[] noteData = StockNoteCache.getInstance().loadNota(stockRow.getStock().getId());
        if (noteData != null) {
            // loadNota returns an array whose element 1 holds the note as a Double.
            double note = (Double) noteData[1];
            Tick currentTick = LastTickCache.getInstance().getTick(stockRow.getStock());
            if (currentTick != null) {
                // Tolerance in percent, 2.0 when the key is absent. Example: note 50 and close
                // 49.2 give 0.8 / 50 = 0.016, within 0.02, so the cell is colored; a close of 48
                // gives 0.04 and is not.
                double pct = PreferencesStore.getInstance().getDataConfiguration().getDouble("seuil.pct.near", 2.0);
                // Highlight when the last close lies within the configured percentage of the note
                if (Math.abs(note - currentTick.getClose()) / note <= (pct / 100.0)) {
                    setBackground(ColorPalette.getPositiveText());
                    setForeground(Color.WHITE);
                }
            }
            if (note > 0.0) {
                setText(PriceFormats.getPercentOneDecimal().format(note));
            }
        }
        return this;
    }
}
