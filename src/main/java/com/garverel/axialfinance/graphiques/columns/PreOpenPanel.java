/*
 * Shows the tab's stock recaps for the pre-open session in a sortable JXTable, with bid data on
 * one side of the pre-open price and ask data on the other. The constructor wires the tab's model,
 * sorter, column model and mouse handlers. A selection listener keeps recap on the row last
 * selected, so the double-click and context-menu handlers act on that row. Column renderers are
 * chosen by model index against the VolumeColumns constants, and the default, optional and keyed
 * column lists also come from VolumeColumns.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ColumnVisibilityButton;
import com.garverel.axialfinance.graphiques.cells.BaseRenderer;
import com.garverel.axialfinance.graphiques.cells.DelayedRenderer;
import com.garverel.axialfinance.graphiques.cells.FlashCellRenderer;
import com.garverel.axialfinance.graphiques.cells.NumberCellRenderer;
import com.garverel.axialfinance.graphiques.cells.NumberRenderer;
import com.garverel.axialfinance.graphiques.cells.PriceCellRenderer;
import com.garverel.axialfinance.graphiques.cells.TimeRenderer;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Table of stocks for pre-open session.
 */
public class PreOpenPanel extends AbstractRecapTablePanel {

  /**
   * Constructor
   */
  public PreOpenPanel(final DynamicTabFrame frame) {
    super();
    screen = frame;
    configStore = frame.getTab();

    // The striping colours come from the look and feel only when neither is set yet and the look
    // and feel defines an alternate row colour.
    if (evenStripColor == null && oddStripColor == null && UIManager.getColor("Table.alternateRowColor") != null) {
      oddStripColor = UIManager.getColor("Table.background");
      evenStripColor = UIManager.getColor("Table.alternateRowColor");
    }

    tableModel = new RecapTableModel2();
    // The model reads its rows from the tab, and the same instance is handed to the frame's event
    // panel so both work on one model.
    tableModel.setTable(configStore);
    frame.getEventPanel().setTableModel(tableModel);

    table = new JXTable(tableModel);

    table.setColumnControlVisible(true);
    table.setColumnControl(new ColumnVisibilityButton(table));
    new StockDragDropHandler(frame, table);

    table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    table.setRowSelectionAllowed(true);
    table.setSortable(true);
    // Rows do not re-sort when their values change; a new order applies only when the table is
    // sorted again.
    table.setSortsOnUpdates(false);
    table.setShowVerticalLines(false);
    table.getColumnControl().setForeground(table.getTableHeader().getForeground());
    table.getColumnControl().setBackground(table.getTableHeader().getBackground());

    // The sorter receives a function from a model row to its stock, read from the tab's recaps at
    // that row.
    table.setRowSorter(new IndustryFirstRowSorter<>(tableModel, (rowIndex) -> {
      return configStore.getRecaps().get(rowIndex).getStock();
    }));
    table.getRowSorter().addRowSorterListener(this);
    applySortKeys(table);

    columnModel = createColumnModel();
    table.setColumnModel(columnModel);
    table.setColumnMargin(0);
    // Keeps recap on the first selected row, converted from view to model order. An out-of-range
    // model row or an empty selection leaves recap as it was.
    table.getSelectionModel().addListSelectionListener((e) -> {
      ListSelectionModel model = (ListSelectionModel) e.getSource();
      if (!model.isSelectionEmpty()) {
        int ind = model.getMinSelectionIndex();
        int row = table.convertRowIndexToModel(ind);
        if (row >= 0 && row < configStore.getRecaps().size()) {
          recap = configStore.getRecaps().get(row);
        }
      }
    });
    table.addMouseListener(new DoubleClickListener(2, (e) -> {
      // Opens the last selected recap's stock on the graphics screen within the tab's link group.
      ContexteBourse.getEcranGraphiques().showStock(recap.getStock(), configStore.getLinkGroup());
    }));
    table.addMouseListener(new ContextMenuMouseListener(this::onMouseEvent));

    setLayout(new BorderLayout());
    scrollPane = new JScrollPane(table);

    add(scrollPane, BorderLayout.CENTER);
    
    // Listeners are installed last, once the table, model and scroll pane exist.
    installListeners();
  }

  @Override
  public String getConfigKey() {
    return "preopen";
  }

  /**
   * Add a column to column model
   */
  @Override
  protected void addColumn(DefaultTableColumnModel columnModel, ColumnData colData, boolean visible) {

    // The column's model index is the descriptor's index, and the descriptor itself becomes the
    // column identifier, so it can be read back from the column.
    TableColumnExt column = new TableColumnExt(colData.getIndex());
    column.setTitle(colData.getName());
    column.setPreferredWidth(colData.getWidth());

    column.setVisible(visible);
    column.setIdentifier(colData);

    // This plain renderer stays for any column not matched below. Bid-side columns get a light
    // green background, ask-side columns light pink, and the rest use the striping colours.
    BaseRenderer cellRenderer = new BaseRenderer(ColorPalette.getLightGreen(), evenStripColor, 0);
    if (column.getModelIndex() == VolumeColumns.NAME_COLUMN.getIndex()) {
      cellRenderer = new DelayedRenderer(oddStripColor, evenStripColor, colData.getDescriptorIndex());
    } else if (column.getModelIndex() == VolumeColumns.CLOSE_COLUMN.getIndex()) {
      cellRenderer = new NumberCellRenderer(oddStripColor, evenStripColor, colData.getDescriptorIndex());
    } else if (column.getModelIndex() == VolumeColumns.DATE_BID_COLUMN.getIndex()) {
      cellRenderer = new TimeRenderer(ColorPalette.getLightGreen(), evenStripColor, colData.getDescriptorIndex());
    } else if (column.getModelIndex() == VolumeColumns.VOL_BID_COLUMN.getIndex()) {
      cellRenderer = new NumberRenderer(ColorPalette.getLightGreen(), evenStripColor, colData.getDescriptorIndex());
    } else if (column.getModelIndex() == VolumeColumns.PRICE_BID_COLUMN.getIndex()) {
      cellRenderer = new FlashCellRenderer(ColorPalette.getLightGreen(), evenStripColor, colData.getDescriptorIndex());
    } else if (column.getModelIndex() == VolumeColumns.HOUR_COLUMN.getIndex()) {
      cellRenderer = new TimeRenderer(oddStripColor, evenStripColor, colData.getDescriptorIndex());
    } else if (column.getModelIndex() == VolumeColumns.PRE_OPEN_COLUMN.getIndex()) {
      cellRenderer = new FlashCellRenderer(oddStripColor, evenStripColor, colData.getDescriptorIndex());
      // Pre-open price and percentage cells use the configured up and down colours.
      cellRenderer.setUpDownColors(ColorConfig.getColor("table.sensPlus"), ColorConfig.getColor("table.sensMinus"));
    } else if (column.getModelIndex() == VolumeColumns.PC_PRE_OPEN_LAST_COLUMN.getIndex()) {
      cellRenderer = new PriceCellRenderer(oddStripColor, evenStripColor, colData.getDescriptorIndex());
      cellRenderer.setUpDownColors(ColorConfig.getColor("table.sensPlus"), ColorConfig.getColor("table.sensMinus"));
      cellRenderer.setColorIndex(2);
    } else if (column.getModelIndex() == VolumeColumns.PRICE_ASK_COLUMN.getIndex()) {
      cellRenderer = new FlashCellRenderer(ColorPalette.getLightPink(), evenStripColor, colData.getDescriptorIndex());
    } else if (column.getModelIndex() == VolumeColumns.VOL_ASK_COLUMN.getIndex()) {
      cellRenderer = new NumberRenderer(ColorPalette.getLightPink(), evenStripColor, colData.getDescriptorIndex());
    } else if (column.getModelIndex() == VolumeColumns.DATE_ASK_COLUMN.getIndex()) {
      cellRenderer = new TimeRenderer(ColorPalette.getLightPink(), evenStripColor, colData.getDescriptorIndex());
    }

    column.setCellRenderer(cellRenderer);
    // Every renderer reads recaps through the tab, whichever type was chosen above.
    cellRenderer.setRecapProvider(configStore);

    columnModel.addColumn(column);
  }

  @Override
  protected Map<Integer, ColumnData> getColumnMap() {
    return VolumeColumns.getColumnsById();
  }

  @Override
  protected ColumnData createColumn(int key) {
    return VolumeColumns.getColumn(key);
  }

  @Override
  protected ColumnData[] getDefaultColumns() {
    return VolumeColumns.getDefaultColumns();
  }

  @Override
  protected ColumnData[] getOptionalColumns() {
    // No optional columns are offered for this table.
    return VolumeColumns.getNoColumns();
  }

  @Override
  protected void onMouseEvent(MouseEvent e) {
    // A click outside the current selection first moves the selection to the clicked cell, so the
    // selection listener updates recap before the menu is built for it. The menu appears only when
    // that stock's id is non-zero.
    if (!isInSelection(e)) {
      table.changeSelection(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()), false, false);
    }
    if (recap.getStock().getId() != 0) {
      StockPopupMenu popup = new StockPopupMenu(screen, this, table, recap, e.getPoint());
      popup.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  @Override
  public String getRowLabel(int index) {
    // Fixed labels for indices 0 to 10; any other index gives null.
    switch (index) {
    case 0:
      return "Name";
    case 1:
      return "Close";
    case 2:
      return "BidTime";
    case 3:
      return "BidVolume";
    case 4:
      return "BidPrice";
    case 5:
      return "PreOpenTime";
    case 6:
      return "PreOpenPrice";
    case 7:
      return "PreOpenPct";
    case 8:
      return "AskPrice";
    case 9:
      return "AskVolume";
    case 10:
      return "AskTime";
    default:
      break;
    }
    return null;
  }

}
