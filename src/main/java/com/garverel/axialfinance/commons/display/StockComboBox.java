/*
 * Combo box of Stock objects shown by name, filled either from a given list or from the stocks of
 * a segment looked up in StockRepository. Each fill replaces the model with a new
 * DefaultComboBoxModel built over an array copy of the list. The selection helpers pick a row by
 * position or by stock id.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combobox for listing stocks.
 */
public class StockComboBox extends JComboBox<Stock> {

    public StockComboBox() {
        super();
        setRenderer(new ComboItemRenderer<Stock>(Stock::getName));
        int count = 20;
        setMaximumRowCount(count);
    }

    public StockComboBox(List<Stock> stocks) {
        this();
        setModel(new DefaultComboBoxModel<Stock>(stocks.toArray(new Stock[0])));
    }

    /**
     * Set the list of stocks
     */
    public void setStocks(List<Stock> stocks) {
        setModel(new DefaultComboBoxModel<Stock>(stocks.toArray(new Stock[0])));
    }

    /**
     * Set the list of stocks for the given segment.
     */
    public void setStocksForSegment(Segment segment) {
        List<Stock> stocks = new ArrayList<>();
        // A null segment gives an empty model instead of a lookup.
        if (segment != null) {
            stocks = StockRepository.getInstance().findStocksBySegment(segment);
        }
        setModel(new DefaultComboBoxModel<Stock>(stocks.toArray(new Stock[0])));
    }

    public Stock getSelectedStock() {
        // Null when nothing is selected.
        if (getSelectedIndex() >= 0) {
            return (Stock) getSelectedItem();
        }
        return null;
    }

    public void selectIndex(int index) {
        int size = getModel().getSize();
        // Out-of-range indices are ignored. For example, 5 on a five-item model does nothing.
        if (index >= 0 && index <= size - 1) {
            setSelectedIndex(index);
        }
    }

    public void selectStock(Stock selStock) {
        int size = getModel().getSize();
        for (int i = 0; i < size; i++) {
            Stock curStock = getModel().getElementAt(i);
            // Matches on id, not reference, so a Stock from another source selects the combo's own
            // instance. selStock must not be null.
            if (curStock.getId() == selStock.getId()) {
                setSelectedItem(curStock);
                break;
            }
        }
    }

}
