/*
 * Shows search hits as a single-selection table of three columns (flag icon, stock name and an
 * identifier), each with its own renderer. The model reads the given list on every call, so view
 * row i is stocks.get(i). Moving the pointer selects the row under it. A plain left click reports
 * that row's stock as a "stockSelected" property change. When the focus listener fires, the
 * enclosing window is disposed.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class SearchResultTable extends JTable {

    /**
     * Empty table; fillsViewportHeight lets its background fill the whole viewport of a scroll
     * pane.
     */
    public SearchResultTable() {
        setFillsViewportHeight(true);
    }

    /**
     * searchedText must not be null, because the name renderer lowercases it whenever a row is
     * painted.
     */
    public SearchResultTable(final List<Stock> stocks, final String searchedText) {
        super(new AbstractTableModel() {

            @Override
            public int getRowCount() {
                return stocks.size();
            }

            @Override
            public int getColumnCount() {
                return 3;
            }


            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                Stock stock = stocks.get(rowIndex);
                switch (columnIndex) {
                    case 0 : {
                        return FlagIcons.getSmallFlagIconForStock(stock);
                    }
                    case 1 : {
                        return stock;
                    }
                    case 2 : {
                        // For exchange ids 20 and 43 the mnemonic is shown; otherwise the "ES!" id
                        // is preferred over "ES". A stock with neither gives null, which the third
                        // renderer shows as an empty cell.
                        if (stock.getExchange().getId() == 20 || stock.getExchange().getId() == 43) {
                            return stock.getMnemo();
                        } else {
                            return stock.getId("ES!") != null ? stock.getId("ES!") : stock.getId("ES");
                        }
                    }
                    default : {
                        return null;
                    }
                }
            }
        });
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // No grid and zero intercell spacing let the 20-pixel rows paint as solid bands.
        setShowGrid(false);
        setRowHeight(20);
        setIntercellSpacing(new Dimension(0,0));

        // first column with the flag icon
        final TableColumn firstColumn = getColumnModel().getColumn(0);
        firstColumn.setPreferredWidth(30);
        firstColumn.setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                // The base renderer is called with hasFocus false so no focus border appears; only
                // its selection-aware background is copied onto a new opaque label holding the
                // flag icon.
                Component tableCellRendererComponent = super
                        .getTableCellRendererComponent(table, value, isSelected, false, row, column);

                JLabel label = new JLabel((Icon) value);
                label.setBackground(tableCellRendererComponent.getBackground());
                label.setOpaque(true);
                return label;
            }
        });

        // second column with the stock description (name)
        final TableColumn secondColumn = getColumnModel().getColumn(1);
        secondColumn.setPreferredWidth(200);
        secondColumn.setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                Component tableCellRendererComponent = super
                        .getTableCellRendererComponent(table, value, isSelected, false, row, column);

                Stock stock = (Stock) value;
                JLabel label = new JLabel(stock.getName());
                label.setOpaque(true);
                // Selected rows use the look-and-feel selection colour; others keep the background
                // chosen by the base renderer.
                if (!isSelected) {
                    label.setBackground(tableCellRendererComponent.getBackground());
                } else {
                    label.setBackground(UIManager.getColor("Table.selectionBackground"));

                }
                // Matches ignore case. A mnemonic equal to the search text only bolds the name;
                // otherwise a name equal to it is shown bold and in darker green. Example:
                // searching "abc" for a stock with mnemonic "ABC" and name "Abc" gives bold text
                // in the default colour, since the mnemonic test runs first.
                if (stock.getMnemo() != null && searchedText.toLowerCase().equals(stock.getMnemo().toLowerCase())) {
                    label.setFont(FontFactory.getBold());
                } else if (stock.getName().toLowerCase().equals(searchedText.toLowerCase())) {
                    label.setForeground(Color.GREEN.darker());
                    label.setFont(FontFactory.getBold());
                }
                return label;
            }

        });

        // third column with the idSymbol
        final TableColumn thirdColumn = getColumnModel().getColumn(2);
        thirdColumn.setPreferredWidth(100);
        thirdColumn.setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
                Component tableCellRendererComponent;
                String idText = (String) value;
                if (idText != null) {
                    tableCellRendererComponent = super.getTableCellRendererComponent(table, idText, isSelected, false, row, column);
                } else {
                    tableCellRendererComponent = super.getTableCellRendererComponent(table, "", isSelected, false, row, column);
                }
                Font originalFont = tableCellRendererComponent.getFont();
                tableCellRendererComponent.setFont(originalFont.deriveFont((float) originalFont.getSize()));
                return tableCellRendererComponent;
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Selection follows the pointer, and is only reset when the row under the pointer
                // differs, so moving within one row fires no selection events.
                Point p = e.getPoint();
                int row = rowAtPoint(p);

                if(getSelectedRow() != row)
                    setRowSelectionInterval(row, row);
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // getModifiers must equal BUTTON1_MASK exactly, so only an unmodified left click
                // counts. getSelectedRow indexes stocks directly because hovering has already
                // selected the clicked row and no row sorter is set here.
                if(!e.isPopupTrigger() && e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    Stock stock = stocks.get(getSelectedRow());
                    // Listeners for "stockSelected" receive the stock as the new value, with null
                    // as the old value.
                    firePropertyChange("stockSelected", null, stock);
                }

                e.consume();
            }

            public void mousePressed(MouseEvent e) {
                e.consume();
            }

            public void mouseReleased(MouseEvent e) {
                e.consume();
            }
        });

        addFocusListener(new ActionFocusListener(e -> {
            // getTopLevelAncestor is null while the table is in no window, and then nothing is
            // disposed.
            Window owningWindow = (Window) getTopLevelAncestor();
            if(owningWindow != null)
                owningWindow.dispose();
        }));
    }
}
