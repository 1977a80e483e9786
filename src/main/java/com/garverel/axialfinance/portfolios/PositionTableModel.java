/*
 * Builds a read-only Swing table model over a copy of the positions of the portfolio screen,
 * reached through ContexteBourse and taken once in the constructor. Each row is one position and
 * each cell is returned as an already formatted string, so the table only displays text.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Positions du portefeuille affiché, mises en forme pour l'impression (verb.print du menu
 * Affichage).
 */
public class PositionTableModel extends AbstractTableModel {

    /**
     * The order of these keys fixes the column order, and the case numbers in getValueAt and the
     * index 4 test in getColumnName depend on it.
     */
    private static final String[] COLUMN_KEYS = { "word.stocks", "word.qty", "word.last", "lib.abr.pru", "word.total",
            "lib.openprofit", "lib.pc.op.profit" };

    private final List<Position2> positions;

    public PositionTableModel() {
        // Copying the list keeps the row count fixed for the life of the model, whatever the
        // portfolio screen does later.
        positions = new ArrayList<>(ContexteBourse.getEcranPortfolio().getPositions());
    }

    @Override
    public int getRowCount() {
        return positions.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        String name = Messages.getLocalizedString(COLUMN_KEYS[column]);
        // Only the total column gets the currency appended in parentheses after its localized
        // name.
        return column == 4 ? name + " (" + new CurrencyDao().getCurrency() + ")" : name;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Position2 p = positions.get(row);
        switch (column) {
        case 0:
            return p.getStock().getName();
        case 1:
            return PriceFormats.getUpToFiveDecimals().format(p.computeQuantity());
        case 2:
            return PriceFormats.formatForStock(p.getStock()).format(p.getLastPrice());
        case 3:
            return PriceFormats.formatForStock(p.getStock()).format(p.computeAverageCost());
        case 4:
            return PriceFormats.getTwoDecimals().format(p.computeMarketValue());
        case 5:
            return PriceFormats.getTwoDecimals().format(p.computeUnrealizedGain());
        default:
            // Default serves column 6, the return ratio, formatted as a percentage with two
            // decimals.
            return PriceFormats.getPercentTwoDecimals().format(p.computeReturnRatio());
        }
    }
}
