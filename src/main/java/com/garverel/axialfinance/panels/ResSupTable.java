/*
 * Shows one row per stock with its support and resistance levels at indexes 1 to 3, each next to
 * its percentage gap from the last close. Columns mirror around the quote: support 3, 2, 1, then
 * the quote, then resistance 1, 2, 3, with blue stripes on the support side and mint stripes on
 * the resistance side. No values are stored in the rows. Each getter reads ResSupManager and
 * LastTickCache when the cell is drawn. Editing a level cell writes it back through ResSupManager
 * and refreshes the whole model, so the gap columns beside it are recomputed.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.text.Collator;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableRowSorter;

public class ResSupTable extends DataTable<Stock> {
    private static final Color white = Color.WHITE;
    private static final Color grey = new Color(240, 240, 240);
    private static final Color blueTint = new Color(227, 239, 255);
    private static final Color paleBlue = new Color(227, 237, 247);
    private static final Color mintTint = new Color(235, 255, 235);
    private static final Color paleMint = new Color(235, 247, 235);

    /**
     * Kept as a field so the level setter can fire a full data change after an edit.
     */
    private DataTableModel<Stock> model;

    public ResSupTable() {
        // Weight used only by the percentage columns, equal to 92% of the font size: a 12-point
        // font gives 11.04.
        float weight = getFont().getSize2D() * 0.92f;
        model = new DataTableModel<Stock>(
            new Column2<Stock>().setLocalizedTitle("word.stockname").setWidth(200).bold().setComparator(Collator.getInstance())
                .setValueGetter(s -> s.getName()).setStripes(grey, white),
            new Column2<Stock>().setLocalizedTitle("lib.resup.suplt").setWidth(70).setColumnClass(Double.class).alignRight()
                .setValueGetter(s -> getResSup(s, ResSup.SUPPORT, 3)).setValueSetter((s, v) -> getRelativeGapSetter(s, ResSup.SUPPORT, 3, v))
                .setFormatter(v -> PriceFormats.formatForStock(v.item)).setStripes(paleBlue, blueTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.pclt").setWidth(50).setColumnClass(Double.class).setWeight(weight).setValueGetter(s -> getRelativeGap(s, 1, 3))
                .setFormatter(PriceFormats.getPercent()).setStripes(paleBlue, blueTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.supmt").setWidth(70).setColumnClass(Double.class).alignRight()
                .setValueGetter(s -> getResSup(s, ResSup.SUPPORT, 2)).setValueSetter((s, v) -> getRelativeGapSetter(s, ResSup.SUPPORT, 2, v))
                .setFormatter(v -> PriceFormats.formatForStock(v.item)).setStripes(paleBlue, blueTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.pcmt").setWidth(50).setColumnClass(Double.class).setWeight(weight).setValueGetter(s -> getRelativeGap(s, 1, 2))
                .setFormatter(PriceFormats.getPercent()).setStripes(paleBlue, blueTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.supct").setWidth(70).setColumnClass(Double.class).alignRight()
                .setValueGetter(s -> getResSup(s, ResSup.SUPPORT, 1)).setValueSetter((s, v) -> getRelativeGapSetter(s, ResSup.SUPPORT, 1, v))
                .setFormatter(v -> PriceFormats.formatForStock(v.item)).setStripes(paleBlue, blueTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.pcct").setWidth(50).setColumnClass(Double.class).setWeight(weight).setValueGetter(s -> getRelativeGap(s, 1, 1))
                .setFormatter(PriceFormats.getPercent()).setStripes(paleBlue, blueTint),

            new Column2<Stock>().setLocalizedTitle("word.quote").setWidth(70).setColumnClass(Double.class).alignRight().setValueGetter(s -> LastTickCache.getInstance().getClose(s))
                .setFormatter(v -> PriceFormats.formatForStock(v.item)).setStripes(grey, white),

            new Column2<Stock>().setLocalizedTitle("lib.resup.resct").setWidth(70).setColumnClass(Double.class).alignRight()
                .setValueGetter(s -> getResSup(s, ResSup.RESISTANCE, 1)).setValueSetter((s, v) -> getRelativeGapSetter(s, ResSup.RESISTANCE, 1, v))
                .setFormatter(v -> PriceFormats.formatForStock(v.item)).setStripes(paleMint, mintTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.pcct").setWidth(50).setColumnClass(Double.class).setWeight(weight).setValueGetter(s -> getRelativeGap(s, 0, 1))
                .setFormatter(PriceFormats.getPercent()).setStripes(paleMint, mintTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.resmt").setWidth(70).setColumnClass(Double.class).alignRight()
                .setValueGetter(s -> getResSup(s, ResSup.RESISTANCE, 2)).setValueSetter((s, v) -> getRelativeGapSetter(s, ResSup.RESISTANCE, 2, v))
                .setFormatter(v -> PriceFormats.formatForStock(v.item)).setStripes(paleMint, mintTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.pcmt").setWidth(50).setColumnClass(Double.class).setWeight(weight).setValueGetter(s -> getRelativeGap(s, 0, 2))
                .setFormatter(PriceFormats.getPercent()).setStripes(paleMint, mintTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.reslt").setWidth(70).setColumnClass(Double.class).alignRight()
                .setValueGetter(s -> getResSup(s, ResSup.RESISTANCE, 3)).setValueSetter((s, v) -> getRelativeGapSetter(s, ResSup.RESISTANCE, 3, v))
                .setFormatter(v -> PriceFormats.formatForStock(v.item)).setStripes(paleMint, mintTint),
            new Column2<Stock>().setLocalizedTitle("lib.resup.pclt").setWidth(50).setColumnClass(Double.class).setWeight(weight).setValueGetter(s -> getRelativeGap(s, 0, 3))
                .setFormatter(PriceFormats.getPercent()).setStripes(paleMint, mintTint));
        configure(model);
        // A plain TableRowSorter over the model. Sorting on the name column uses the column's
        // locale-aware Collator.
        setRowSorter(new TableRowSorter<>(model));
        setRowHeight(17);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A standard JTable client property that ends cell editing when the table loses focus, so
        // an edit is not left half done.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setColumnControlVisible(false);
        getTableHeader().setReorderingAllowed(false);
    }

    /**
     * The int named term receives ResSup.SUPPORT or ResSup.RESISTANCE, and type receives the 1–3
     * index. The cell shows the ResSup's current value.
     */
    private double getResSup(Stock stock, int term, int type) {
        ResSup resSup = ResSupManager.getInstance().getOrCreateResSup(stock, term, type);
        return resSup.getValue();
    }

    /**
     * The gap is level / lastClose − 1. A level of 105 with a close of 100 gives 0.05, and a level
     * of 95 gives −0.05, both shown through the percent formatter. A zero level or zero close
     * returns NaN instead, which avoids dividing by zero and stops an unset level from showing as
     * −100%.
     */
    private double getRelativeGap(Stock stock, int term, int type) {
        double level = getResSup(stock, term, type);
        double lastClose = LastTickCache.getInstance().getClose(stock);
        if (level == 0 || lastClose == 0) {
            return Double.NaN;
        }
        return level / lastClose - 1.0;
    }

    /**
     * Despite the name, this returns nothing: it stores the edited value in the ResSup and tells
     * the manager, passing this table as the source. The edited value is cast to Double, which
     * fits the columns' declared Double class.
     */
    private void getRelativeGapSetter(Stock stock, int term, int type, Object v) {
        ResSup resSup = ResSupManager.getInstance().getOrCreateResSup(stock, term, type);
        resSup.setValue((Double) v);
        ResSupManager.getInstance().notifyChange(stock, resSup, this);
        // Refreshing the whole model is needed because the edited level feeds the percentage
        // column next to it, which has no setter of its own.
        model.fireTableDataChanged();
    }

}
