/*
 * Shows, in a frame, the runs that the equity screen computes for one strategy on one stock, as a
 * sortable table with details and delete actions. The constructor builds the frame only when both
 * strategy and stock are given. Building TablePanel fills the shared results list and table, which
 * the buttons, the table model, the sort listener and deleteSelected all read afterwards. The
 * table's selection listener keeps selectedResult on a selected run, and a double-click opens its
 * report. Deleting removes runs from persistence and from results and then refreshes the model,
 * while header clicks sort results in place with RowComparator.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.StrategyPersistence;
import com.garverel.axialfinance.trading.strategies.equity.EquityPanel;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.commun.ui.events.KeyActionListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Owns the frame and the state shared by its inner panel, table model and listeners.
 */
public class StrategyResultsWindow {

  /**
   * Stays null when the constructor gets a null strategy or stock.
   */
  private PanelFrame dialog;
  private Container container;
  private Strategy strategy;
  private Stock stock;
  private ResultTableModel tableModel;
  private JTable table;
  /**
   * Rows shown by the table, indexed in display order; sorting and deleting change this list
   * itself, so row numbers from the table index it directly.
   */
  private List<StrategyRun> results;
  /**
   * Last run picked by selection, the details button or deleteSelected; after a delete it can
   * still point at a run already removed.
   */
  private StrategyRun selectedResult;

  /**
   * Both stock and strategy must be non-null for anything to be built; otherwise only the three
   * fields are set.
   */
  public StrategyResultsWindow(Container container, Strategy strategy, Stock stock) {

    this.container = container;
    this.strategy = strategy;
    this.stock = stock;

    if (stock != null && strategy != null) {

      dialog = new PanelFrame(Messages.getLocalizedString("mes.frmrepgenstra1") + " " + strategy.getLibelle()
          + " - " + stock.getName());

      JLabel titre = new JLabel(stock.getName());
      titre.setFont(FontFactory.getTitleFont());

      // Creating the panel computes results and creates table and tableModel, so it has to come
      // before any listener below can run.
      TablePanel tablePanel = new TablePanel();
      tablePanel.setPreferredSize(new Dimension(725, 500));

      JButton bDetails = Buttons.createButton(Messages.getLocalizedString("verb.detail") + "...");
      bDetails.setToolTipText(Messages.getLocalizedString("mes.frmrepgenstra2"));
      // Opens one report dialog per selected row, in ascending row order, leaving selectedResult
      // on the last one; with rows 0 and 2 selected, two dialogs open.
      bDetails.addActionListener(e -> {
        if (table.getSelectedRow() >= 0) {
          for (int row : table.getSelectedRows()) {
            selectedResult = results.get(row);
            StrategyReportDialog nvr = new StrategyReportDialog(selectedResult);
            nvr.show();
          }
        }
      });

      JButton bDelete = Buttons.createButton(Messages.getLocalizedString("verb.delete"));
      bDelete.setToolTipText(Messages.getLocalizedString("mes.frmrepgenstra3"));
      bDelete.addActionListener(e -> deleteSelected());

      JPanel boutons = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 1;
      boutons.add(bDetails, gbc);

      // Empty 10 by 30 label in column 0, row 2 of the grid, used only to space the Details and
      // Delete buttons apart.
      JLabel first = new JLabel();
      first.setPreferredSize(new Dimension(10, 30));
      gbc.gridx = 0;
      gbc.gridy = 2;
      boutons.add(first, gbc);

      gbc.gridx = 1;
      gbc.gridy = 3;
      boutons.add(bDelete, gbc);

      JButton bClose = Buttons.createButton(Messages.getLocalizedString("verb.close"));
      bClose.setToolTipText(Messages.getLocalizedString("mes.closewin"));
      bClose.addActionListener(new CloseWindowAction(dialog));

      JPanel panel1 = new JPanel(new BorderLayout());
      panel1.add(tablePanel, BorderLayout.CENTER);
      panel1.add(boutons, BorderLayout.EAST);

      dialog.addCentre(panel1);
      dialog.addBas(bClose);
    }
  }

  /**
   * Needs the frame built by the constructor, so strategy and stock must have been non-null;
   * packing first gives the frame its size before it is centred on the container.
   */
  public void show() {

    dialog.setPack();
    WindowPlacement.centerOnComponent(container, dialog);
    dialog.setVisible(true);
  }

  public Strategy getStrategy() {
    return strategy;
  }

  public StrategyRun getSelectedResult() {
    return selectedResult;
  }

  public Stock getStock() {
    return stock;
  }

  // Panel holding the table of strategy runs for the stock.
  private class TablePanel extends JPanel {

    public TablePanel() {

      setLayout(new GridLayout(1, 1));

      // Fetches the equity screen registered in ContexteBourse under "EcranEquity"; the cast
      // throws ClassCastException if another type is stored there.
      EquityPanel equity = (EquityPanel) ContexteBourse.get("EcranEquity");
      // Results are assigned before the model and table exist, because getRowCount and getValueAt
      // read this list as soon as the table asks.
      results = equity.computeTrades(strategy, stock);

      tableModel = new ResultTableModel();
      table = new JTable(tableModel);
      table.setRowHeight(17);
      table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // With several rows selected the loop leaves selectedResult on the highest selected row.
      table.getSelectionModel().addListSelectionListener(e -> {
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          for (int row : table.getSelectedRows()) {
            selectedResult = results.get(row);
          }
        }
      });

      // Opens the report for selectedResult, which the selection listener has already set to the
      // clicked row.
      table.addMouseListener(new DoubleClickListener(2, e -> {
        StrategyReportDialog nvr = new StrategyReportDialog(selectedResult);
        nvr.show();
      }));

      // Right-click menu holding one Delete item that acts on the current table selection.
      table.addMouseListener(new ContextMenuMouseListener(e -> {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item;
        item = new JMenuItem(Messages.getLocalizedString("verb.delete"));
        popup.add(item);
        item.addActionListener(e3 -> deleteSelected());
        popup.show(e.getComponent(), e.getX(), e.getY());

      }));

      // Pressing Delete runs the same confirmed deletion as the button and the menu.
      table.addKeyListener(new KeyActionListener(KeyEvent.VK_DELETE, e -> deleteSelected()));

      JTableHeader header = table.getTableHeader();
      // HeaderSortListener is an inner class of the model, so it is created through tableModel and
      // shares its sortColumn and sortAscending.
      header.addMouseListener(tableModel.new HeaderSortListener(table));
      // Columns can be dragged, so view and model column indexes may differ; the sort listener
      // converts between them.
      header.setReorderingAllowed(true);

      // Column 0 (run id) is centred at width 100; columns 1 to 6 are right-aligned at width 40
      // and columns 7 to 10 at width 30.
      TableColumn tc = table.getColumnModel().getColumn(0);
      tc.setPreferredWidth(100);
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.CENTER);

      tc = table.getColumnModel().getColumn(1);
      tc.setPreferredWidth(40);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(2);
      tc.setPreferredWidth(40);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(3);
      tc.setPreferredWidth(40);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(4);
      tc.setPreferredWidth(40);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(5);
      tc.setPreferredWidth(40);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(6);
      tc.setPreferredWidth(40);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(7);
      tc.setPreferredWidth(30);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(8);
      tc.setPreferredWidth(30);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(9);
      tc.setPreferredWidth(30);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      tc = table.getColumnModel().getColumn(10);
      tc.setPreferredWidth(30);
      renderer = new DefaultTableCellRenderer();
      tc.setCellRenderer(renderer);
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);

      add(new JScrollPane(table));

      // Selecting the first row fires the selection listener, so selectedResult is set before any
      // double-click; an empty list leaves it null.
      if (!results.isEmpty()) {
        table.changeSelection(0, 0, false, false);
      }
    }
  }

  /**
   * Asks for confirmation, then deletes every selected run from persistence and from results, and
   * refreshes the table once at the end.
   */
  private void deleteSelected() {

    int result = JOptionPane.showConfirmDialog(dialog,
        Messages.getLocalizedString("mes.confirm"),
        Messages.getLocalizedString("word.message"), JOptionPane.YES_NO_OPTION);

    if (result == JOptionPane.YES_OPTION) {

      if (!results.isEmpty()) {

        // Walks selected rows from the highest down so earlier removals never shift rows still to
        // be read: with rows 1 and 3 selected, run 3 goes first and row 1 still names the same
        // run.
        int selectedIndex[] = table.getSelectedRows();
        for (int i = selectedIndex.length - 1; i >= 0; i--) {

          selectedResult = results.get(selectedIndex[i]);
          StrategyPersistence.getInstance().delete(selectedResult);
          results.remove(selectedResult);

        }
        // One refresh after the loop makes the table re-read the shortened list.
        tableModel.fireTableDataChanged();
      }
    }
  }

  /**
   * Reads rows straight from the outer results list, so any change to that list shows after a
   * table event.
   */
  private class ResultTableModel extends AbstractTableModel {
    private String[] columnNames = { Messages.getLocalizedString("lib.ref"), "Inv.Cap", "NetProfit", "%NetProf",
        "%CumProf", "Max DD", "%Success", "Tot Op", "Op +", "Op -", "Aver +/-" };

    /**
     * Shared sort state, starting at column 0 ascending, although results stays in computed order
     * until the first header click.
     */
    protected int sortColumn = 0;
    protected boolean sortAscending = true;

    public ResultTableModel() {
    }

    @Override
    public int getColumnCount() {
      return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
      return columnNames[column];
    }

    @Override
    public int getRowCount() {
      return results.size();
    }

    @Override
    public Object getValueAt(int row, int col) {

      // Row is an index into results in its current, possibly sorted, order.
      StrategyRun oneResult = results.get(row);

      switch (col) {
        case 0:
          return oneResult.getRunId();
        case 1:
          return PriceFormats.getPercentOneDecimal().format(oneResult.getMetrics().getInvestedCapital());
        case 2:
          return PriceFormats.getPercentOneDecimal().format(oneResult.getMetrics().getNetProfit());
        case 3:
          return PriceFormats.getPercent().format(oneResult.getMetrics().getNetProfitPercent());
        case 4:
          return PriceFormats.getPercentTwoDecimals().format(oneResult.getMetrics().getCumulativeGainPercent());
        // Column 5 is headed "Max DD" but shows getCapital(), as an amount with two
        // decimals.
        case 5:
          return PriceFormats.getPercentOneDecimal().format(oneResult.getCapital());
        case 6:
          return PriceFormats.getPercent().format(oneResult.getMetrics().getWinPercent());
        case 7:
          return PriceFormats.getInteger().format(oneResult.getPositions().size());
        case 8:
          return PriceFormats.getInteger().format(oneResult.getMetrics().getWinCount());
        case 9:
          return PriceFormats.getInteger().format(oneResult.getMetrics().getLossCount());
        case 10:
          return PriceFormats.getPercentOneDecimal().format(oneResult.getMetrics().getMeanWinLossRatio());
        default:
          return new Object();
      }
    }

    /**
     * Returns the run itself rather than a formatted cell.
     */
    public Object getResult(int index) {
      return results.get(index);
    }

    @Override
    public Class<?> getColumnClass(int col) {
      // Takes the class from row 0's value, which is a String for columns 0 to 10 since getValueAt
      // formats each number.
      return getValueAt(0, col).getClass();
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {

      // Stores nothing and only notifies listeners; cells are not editable anyway.
      fireTableCellUpdated(row, column);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    // Sorts the rows when a column header is clicked; a second click on the same column reverses the order.
    class HeaderSortListener extends MouseAdapter {

      protected JTable table;

      public HeaderSortListener(JTable header) {
        table = header;
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        TableColumnModel colModel = table.getColumnModel();
        // The x position gives a view index, which is mapped to the model index so reordered
        // columns still sort on the right data.
        int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
        int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();

        if (modelIndex < 0) {
          return;
        } else {
          // Clicking the same column flips the direction; a new column keeps the current
          // direction, so after a descending sort on column 2, clicking column 3 sorts it
          // descending too.
          if (sortColumn == modelIndex) {
            sortAscending = !sortAscending;
          } else {
            sortColumn = modelIndex;
          }
        }

        // Resets every header's text from the model's column name.
        for (int i = 0; i < getColumnCount(); i++) {
          TableColumn column = colModel.getColumn(i);
          column.setHeaderValue(getColumnName(column.getModelIndex()));
        }

        table.getTableHeader().repaint();

        // Sorts results in place and then fires a whole-table change so every row is redrawn in
        // the new order.
        results.sort(new RowComparator(modelIndex, sortAscending));
        table.tableChanged(new TableModelEvent(ResultTableModel.this));
        table.repaint();
      }
    }

    /**
     * Compares the raw values rather than the formatted strings, so 9.5 sorts before 10.0 even
     * though the text "10.0" would come first.
     */
    class RowComparator implements Comparator<StrategyRun> {

      protected int column;
      protected boolean ascending;

      public RowComparator(int col, boolean ascending) {
        column = col;
        this.ascending = ascending;
      }

      @Override
      public int compare(StrategyRun obj1, StrategyRun obj2) {

        int result = 0;

        // Each case compares the value that getValueAt shows in the same column.
        switch (column) {

          case 0: {
            String str1 = obj1.getRunId();
            String str2 = obj2.getRunId();
            // When either run id is null the two runs count as equal and keep no defined order.
            if (str1 != null && str2 != null) {
              result = str1.compareTo(str2);
            }
            break;
          }
          case 1: {
            result = Double.compare(obj1.getMetrics().getInvestedCapital(), obj2.getMetrics().getInvestedCapital());
            break;
          }
          case 2: {
            result = Double.compare(obj1.getMetrics().getNetProfit(), obj2.getMetrics().getNetProfit());
            break;
          }
          case 3: {
            result = Double.compare(obj1.getMetrics().getNetProfitPercent(), obj2.getMetrics().getNetProfitPercent());
            break;
          }
          case 4: {
            result = Double.compare(obj1.getMetrics().getCumulativeGainPercent(), obj2.getMetrics().getCumulativeGainPercent());
            break;
          }
          case 5: {
            result = Double.compare(obj1.getCapital(), obj2.getCapital());
            break;
          }
          case 6: {
            result = Double.compare(obj1.getMetrics().getWinPercent(), obj2.getMetrics().getWinPercent());
            break;
          }
          case 7: {
            // The integer counts are widened to double, which compares them exactly.
            result = Double.compare(obj1.getPositions().size(), obj2.getPositions().size());
            break;
          }
          case 8: {
            result = Double.compare(obj1.getMetrics().getWinCount(), obj2.getMetrics().getWinCount());
            break;
          }
          case 9: {
            result = Double.compare(obj1.getMetrics().getLossCount(), obj2.getMetrics().getLossCount());
            break;
          }
          case 10: {
            result = Double.compare(obj1.getMetrics().getMeanWinLossRatio(), obj2.getMetrics().getMeanWinLossRatio());
            break;
          }
          default:
            break;
        }

        // Negating turns a -1 into 1, reversing the order for descending sorts.
        if (!ascending) {
          result = -result;
        }

        return result;
      }

      @Override
      public boolean equals(Object obj) {
        if (obj instanceof RowComparator) {
          RowComparator compObj = (RowComparator) obj;
          return compObj.column == column && compObj.ascending == ascending;
        }
        return false;
      }
    }
  }
}
