/*
 * Swing panel that shows one table row per stock with the alerts computed for it, and keeps those
 * rows current. A stock list or detect command arrives in actionPerformed as an IndicatorEvent.
 * handleListEvent then rebuilds or clears the rows, saves the date, periodicity, indicator, signal
 * and strategy, and starts an AlertComputeTask. The map handed to onResults is merged into rows by
 * stock id. Callbacks from the dispatcher, registry, factory and bus joined in the constructor
 * start one-stock or full rescans with the saved settings. Header presses either open the
 * selectors of columns 6 to 9 or sort rows in place, and the popup menu and drops edit the
 * toolbar's stock list.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.StockDropListener;
import com.garverel.axialfinance.commons.display.StockListener;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.StockNoteCache;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.rules.ModelListener;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.SignalListener;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.events.FocusGainedHandler;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockAlertsPanel extends JPanel implements ActionListener, AlertListener, StockLoadCallback, ModelListener, SignalListener, StockListener {
    /**
     * One entry per displayed row, in display order. The header sorter reorders this list in
     * place, so a table view row index is used directly as an index into it.
     */
    private List<StockRow> rows = new ArrayList();
    /**
     * Stocks of the last list event; every full scan and onStocksLoaded compute over this list,
     * not over rows.
     */
    private List<Stock> stocks = new ArrayList();
    private AlertSettingsPanel toolbar;
    /**
     * Settings saved by handleListEvent and reused by later rescans; they stay null until the
     * first IndicatorEvent arrives.
     */
    private Date date;
    private Periodicite periodicity;
    private Indicateur currentIndicator;
    private Signal3 currentSignal;
    private Strategy2 currentStrategy;
    private JTable table;
    private SignalTableModel tableModel;
    /**
     * Last selected row. It is written by the selection listener only for a non-empty selection
     * and by every mouse press, and read by the click handlers and the threshold editor; it starts
     * at 0.
     */
    private int selectedRow;
    /**
     * Dialog of the most recent scan. Each scan replaces it, and onProgress and onResults act on
     * whichever dialog it holds when they run.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Column last sorted and its direction; sortAscending only flips on a repeated press of the
     * same column.
     */
    private int sortColumn = 0;
    private boolean sortAscending = true;
    /**
     * Header renderers of columns 6 to 9, kept so update events can change what they show.
     */
    private IndicatorCellPanel indicatorHeader;
    private IndicatorCellPanel parameterHeader;
    private IndicatorCellPanel alertHeader;
    private IndicatorCellPanel thresholdHeader;

    public StockAlertsPanel() {
        this.setOpaque(false);
        this.setLayout(new BorderLayout(0, 5));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.toolbar = new AlertSettingsPanel(this);
        this.toolbar.setOpaque(false);
        this.add(this.toolbar, "North");
        this.tableModel = new SignalTableModel(this.rows);
        this.table = new JTable(this.tableModel);
        this.table.setFillsViewportHeight(true);
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.setRowHeight(18);
        new DropTarget(this.table, new StockDropListener(this));
        // Ignores intermediate events while the selection is still changing, and keeps the old
        // value when the selection becomes empty.
        this.table.getSelectionModel().addListSelectionListener((lse) -> {
            if (!lse.getValueIsAdjusting()) {
                ListSelectionModel lsm = (ListSelectionModel)lse.getSource();
                if (!lsm.isSelectionEmpty()) {
                    this.selectedRow = lsm.getMinSelectionIndex();
                }
            }

        });
        this.table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int[] cols = StockAlertsPanel.this.table.getSelectedColumns();
                if (StockAlertsPanel.this.rows != null && cols != null && cols.length > 0) {
                    // BUTTON1_MASK alone is the plain first button with no modifier keys held. A
                    // single click on column 1 opens the notes editor; a double click anywhere
                    // opens the stock itself.
                    if (e.getModifiers() == MouseEvent.BUTTON1_MASK && e.getClickCount() == 1 && cols[0] == 1) {
                        StockRow row = StockAlertsPanel.this.rows.get(StockAlertsPanel.this.selectedRow);
                        if (row != null) {
                            StockAlertsPanel.this.openEditor(row.getStock());
                        }
                    } else if (e.getClickCount() >= 2 && e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                        StockRow row = StockAlertsPanel.this.rows.get(StockAlertsPanel.this.selectedRow);
                        if (row != null) {
                            ContexteBourse.getPlatform().selectStock(row.getStock());
                        }
                    }

                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Records the row before the popup check. Both press and release call
                // showPopupMenu because the popup trigger comes on press on some platforms and on
                // release on others.
                StockAlertsPanel.this.selectedRow = StockAlertsPanel.this.table.getSelectedRow();
                if (StockAlertsPanel.this.toolbar.getStockList() != null) {
                    StockAlertsPanel.this.showPopupMenu(StockAlertsPanel.this.toolbar.getStockList(), e);
                }

            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (StockAlertsPanel.this.toolbar.getStockList() != null) {
                    StockAlertsPanel.this.showPopupMenu(StockAlertsPanel.this.toolbar.getStockList(), e);
                }

            }
        });
        JScrollPane scroller = new JScrollPane();
        scroller.setViewportView(this.table);
        scroller.setColumnHeader(new JViewport());
        this.add(scroller, "Center");
        // Widths and renderers are set per model index. Columns 1, 4 and 5 get header panels that
        // are neither kept nor given a listener, while 6 to 9 keep theirs in fields with this
        // panel as listener.
        TableColumn col0 = this.table.getColumnModel().getColumn(0);
        col0.setPreferredWidth(150);
        col0.setCellRenderer(new ColoredCellRenderer());
        TableColumn col1 = this.table.getColumnModel().getColumn(1);
        col1.setPreferredWidth(60);
        col1.setCellRenderer(new ColoredCellRenderer());
        col1.setHeaderRenderer(new IndicatorCellPanel(1));
        TableColumn col2 = this.table.getColumnModel().getColumn(2);
        col2.setPreferredWidth(60);
        col2.setCellRenderer(new ColoredCellRenderer());
        TableColumn col3 = this.table.getColumnModel().getColumn(3);
        col3.setPreferredWidth(60);
        col3.setCellRenderer(new ColoredCellRenderer());
        TableColumn col4 = this.table.getColumnModel().getColumn(4);
        col4.setPreferredWidth(120);
        col4.setCellRenderer(new ResSupCellRenderer());
        col4.setHeaderRenderer(new IndicatorCellPanel(4));
        TableColumn col5 = this.table.getColumnModel().getColumn(5);
        col5.setPreferredWidth(120);
        col5.setCellRenderer(new SignalCellRenderer());
        col5.setHeaderRenderer(new IndicatorCellPanel(5));
        TableColumn col6 = this.table.getColumnModel().getColumn(6);
        col6.setPreferredWidth(180);
        col6.setCellRenderer(new ValueCellRenderer());
        this.indicatorHeader = new IndicatorCellPanel(6);
        this.indicatorHeader.setListener(this);
        col6.setHeaderRenderer(this.indicatorHeader);
        TableColumn col7 = this.table.getColumnModel().getColumn(7);
        col7.setPreferredWidth(160);
        col7.setCellRenderer(new ColoredCellRenderer());
        this.parameterHeader = new IndicatorCellPanel(7);
        this.parameterHeader.setListener(this);
        col7.setHeaderRenderer(this.parameterHeader);
        TableColumn col8 = this.table.getColumnModel().getColumn(8);
        col8.setPreferredWidth(160);
        col8.setCellRenderer(new ColoredCellRenderer());
        this.alertHeader = new IndicatorCellPanel(8);
        this.alertHeader.setListener(this);
        col8.setHeaderRenderer(this.alertHeader);
        TableColumn col9 = this.table.getColumnModel().getColumn(9);
        col9.setPreferredWidth(80);
        col9.setCellRenderer(new ThresholdCellRenderer());
        this.thresholdHeader = new IndicatorCellPanel(9);
        this.thresholdHeader.setListener(this);
        col9.setHeaderRenderer(this.thresholdHeader);
        // Column 9 is edited in a centered text field that starts editing on a single click.
        JTextField jtf = new JTextField();
        jtf.setHorizontalAlignment(JTextField.CENTER);
        DefaultCellEditor dce = new DefaultCellEditor(jtf);
        dce.setClickCountToStart(1);
        col9.setCellEditor(dce);
        // On focus the field shows the value at index 1 of the stock's note entry. A stock with no
        // entry gets one holding an empty string and 0.0, saved at once, so the Enter handler
        // below finds an entry for it.
        jtf.addFocusListener(new FocusGainedHandler((fe) -> {
            int viewRow = this.selectedRow;
            if (viewRow >= 0 && viewRow < this.rows.size()) {
                Stock stock = this.rows.get(viewRow).getStock();
                Object[] oValues = StockNoteCache.getInstance().loadNota(stock.getId());
                if (oValues == null) {
                    oValues = new Object[]{"", 0.0};
                    StockNoteCache.getInstance().saveNota(stock.getId(), oValues);
                }

                // Index 1 of the note entry is the threshold as a Double, shown as a price
                // with two decimals.
                jtf.setText(PriceFormats.getPercentOneDecimal().format(((Double)oValues[1]).doubleValue()));
            }

            // Selecting all text lets a typed value replace the shown one; this runs even when
            // selectedRow is out of range.
            jtf.selectAll();
        }));
        // On Enter the text is parsed and written into index 1 of the stored entry, then the cell
        // at column 9 is selected again. If no entry exists, the input is dropped.
        jtf.addActionListener((e) -> {
            int viewRow = this.selectedRow;
            if (viewRow >= 0 && viewRow < this.rows.size()) {
                Stock stock = this.rows.get(viewRow).getStock();
                Object[] oValues = StockNoteCache.getInstance().loadNota(stock.getId());
                if (oValues != null) {
                    oValues[1] = NumberParser.parseDouble(jtf.getText());
                    StockNoteCache.getInstance().saveNota(stock.getId(), oValues);
                    this.table.changeSelection(viewRow, 9, false, false);
                }
            }

        });
        JTableHeader header = this.table.getTableHeader();
        header.addMouseListener(new HeaderSorter());
        // With reordering off, view and model column indices stay equal, which HeaderSorter relies
        // on when it uses a model index to fetch header rects and columns.
        header.setReorderingAllowed(false);
        // Joins the dispatcher, download bus, rule registry and signal factory as the last step,
        // once the table, model and header fields used by their callbacks exist.
        EventDispatcher.getInstance().addListener(this);
        DownloadEventBus.getInstance().addListener(this);
        RuleRegistry.getInstance().addListener(this);
        ContexteBourse.getSignalFactory().addListener(this);
    }

    public void startUpdates() {
        this.toolbar.reset();
    }

    public void stopUpdates() {
        this.toolbar.refresh();
    }

    /**
     * Puts the stock in the list chosen in the toolbar. With no list chosen, a localized error
     * dialog is shown instead and nothing is stored.
     */
    @Override
    public void onStockSelected(Stock stock) {
        if (this.toolbar.getStockList() != null) {
            this.addToList(this.toolbar.getStockList(), stock);
        } else {
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.wrong.add.list"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * The update.seuil branch also calls refreshAfterUpdate, which refreshes the threshold header
     * a second time and repaints the header and table. Events that are not IndicatorEvents and
     * carry no known command fall through to refreshAfterUpdate.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if ("update.nota".equals(evt.getActionCommand())) {
            // The source is cast to the edited Stock; ensureStockListed only searches rows, so the
            // data-changed event is what redraws the table.
            this.ensureStockListed((Stock)evt.getSource());
            this.tableModel.fireTableDataChanged();
        } else if ("update.seuil".equals(evt.getActionCommand())) {
            this.thresholdHeader.refresh();
            this.tableModel.fireTableDataChanged();
            this.refreshAfterUpdate(evt);
        } else if (evt instanceof IndicatorEvent) {
            this.handleListEvent((IndicatorEvent)evt);
        } else {
            this.refreshAfterUpdate(evt);
        }

    }

    /**
     * Every IndicatorEvent first overwrites the saved date, periodicity, signal, strategy and
     * indicator, even when its command matches neither branch below; the signal is taken from
     * getPortfolio.
     */
    private void handleListEvent(IndicatorEvent event) {
        this.date = event.getDate();
        this.periodicity = event.getPeriodicity();
        this.currentSignal = event.getPortfolio();
        this.currentStrategy = event.getStrategy();
        this.currentIndicator = event.getIndicator();
        if ("liste.stocks".equals(event.getActionCommand())) {
            // The event's source is the new stock list. rows is cleared and refilled rather than
            // replaced, so it stays the same list instance handed to the table model's
            // constructor; new rows start with empty alert lists.
            this.stocks = (List)event.getSource();
            this.rows.clear();

            for (Stock s : this.stocks) {
                StockRow row = new StockRow();
                row.setStock(s);
                this.rows.add(row);
            }

            // Firing before the scan shows the stock names at once, before any results are merged.
            this.tableModel.fireTableDataChanged();
            // The maximum is the stock count, e.g. 40 stocks set a maximum of 40. The task starts
            // before the dialog is shown, and the dialog is shown only when the event is enabled,
            // so the scan runs either way.
            this.progressDialog = new ProgressDialog2();
            this.progressDialog.setMaximum(this.stocks.size());
            AlertComputeTask task = new AlertComputeTask();
            task.configure(this.stocks, this.date, this.periodicity, true, true, this.currentIndicator, this.currentSignal, this.currentStrategy);
            task.start();
            if (event.isEnabled()) {
                this.progressDialog.setVisible(true);
            }
        } else if ("detect.alert".equals(event.getActionCommand())) {
            // Detection reuses the current stocks and settings; clearing every row's lists first
            // blanks old results until new ones are merged.
            for (StockRow row : this.rows) {
                row.clearAlerts();
            }

            this.tableModel.fireTableDataChanged();
            this.progressDialog = new ProgressDialog2();
            this.progressDialog.setMaximum(this.stocks.size());
            AlertComputeTask computeTask = new AlertComputeTask();
            computeTask.configure(this.stocks, this.date, this.periodicity, true, true, this.currentIndicator, this.currentSignal, this.currentStrategy);
            computeTask.start();
            if (event.isEnabled()) {
                this.progressDialog.setVisible(true);
            }
        }

    }

    /**
     * Handles only the update and update.seuil commands; any other command does nothing. For
     * update, the source's type picks the header: an Indicateur also loads the saved alert
     * parameters, a Signal3 goes to column 7's header and a Strategy2 to column 8's.
     */
    private void refreshAfterUpdate(ActionEvent event) {
        if ("update".equals(event.getActionCommand())) {
            if (event.getSource() instanceof Indicateur) {
                Parametres parametres = IndicatorParams.loadAlertParams();
                this.indicatorHeader.setIndicator((Indicateur)event.getSource(), parametres);
            } else if (event.getSource() instanceof Signal3) {
                this.parameterHeader.setSignal((Signal3)event.getSource());
            } else if (event.getSource() instanceof Strategy2) {
                this.alertHeader.setRule((Strategy2)event.getSource());
            }

            this.table.getTableHeader().revalidate();
            this.table.getTableHeader().repaint();
            this.table.repaint();
            // The source is then passed on through the dispatcher this panel joined in the
            // constructor.
            EventDispatcher.getInstance().notifyListeners(this, event.getSource());
        } else if ("update.seuil".equals(event.getActionCommand())) {
            this.thresholdHeader.refresh();
            this.table.getTableHeader().revalidate();
            this.table.getTableHeader().repaint();
            this.table.repaint();
        }

    }

    @Override
    public void onUpdate(Object sender, Object item) {
        if (item instanceof ObjetGraphique) {
            this.refreshGraphAlert((ObjetGraphique)item);
        } else if (item instanceof ResSup) {
            this.refreshSupportAlert((ResSup)item);
        } else if (item instanceof Indicateur) {
            this.runIndicatorScan((Indicateur)item);
        } else if (item instanceof Signal3) {
            this.runSignalScan((Signal3)item);
        } else if (item instanceof Strategy2) {
            this.runStrategyScan((Strategy2)item);
        }

    }

    @Override
    public void onResults(Object sender, Map<Long, StockRow> map) {
        SwingUtilities.invokeLater(() -> {
            this.mergeValues(map);
            this.tableModel.fireTableDataChanged();
            if (this.progressDialog != null) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                this.progressDialog.dispose();
            }

        });
    }

    /**
     * Matches rows by stock id. An inactive object empties that row's alert list directly, with no
     * table event fired. An active one starts a one-stock task with no indicator, signal or
     * strategy, flags false then true, and no progress dialog.
     */
    private void refreshGraphAlert(ObjetGraphique obj) {
        for (StockRow row : this.rows) {
            Stock stock = row.getStock();
            if (stock.getId() == obj.getStock().getId()) {
                if (!obj.isAlertActive()) {
                    row.getAlerts().clear();
                } else {
                    List<Stock> list = new ArrayList();
                    list.add(stock);
                    AlertComputeTask computeTask = new AlertComputeTask();
                    computeTask.configure(list, this.date, this.periodicity, false, true, null, null, null);
                    computeTask.start();
                }
            }
        }

    }

    /**
     * Acts only when the item's value is above 0, so a value of 0.0 skips the id parse entirely.
     * Otherwise the string stock id is parsed per row, and a non-numeric id throws
     * NumberFormatException. The one-stock task gets flags true then false, the reverse of
     * refreshGraphAlert.
     */
    private void refreshSupportAlert(ResSup obj) {
        for (StockRow row : this.rows) {
            Stock stock = row.getStock();
            if (obj.getValue() > 0.0 && stock.getId() == Long.parseLong(obj.getStockId())) {
                List<Stock> list = new ArrayList();
                list.add(stock);
                AlertComputeTask computeTask = new AlertComputeTask();
                computeTask.configure(list, this.date, this.periodicity, true, false, null, null, null);
                computeTask.start();
            }
        }

    }

    /**
     * Each of the three scans covers all saved stocks with only one of indicator, signal or
     * strategy set and both flags false. Each makes a new dialog sized to the stock count and
     * shows it after starting the task.
     */
    private void runIndicatorScan(Indicateur indicateur) {
        this.progressDialog = new ProgressDialog2();
        this.progressDialog.setMaximum(this.stocks.size());
        AlertComputeTask computeTask = new AlertComputeTask();
        computeTask.configure(this.stocks, this.date, this.periodicity, false, false, indicateur, null, null);
        computeTask.start();
        this.progressDialog.setVisible(true);
    }

    private void runSignalScan(Signal3 signal) {
        this.progressDialog = new ProgressDialog2();
        this.progressDialog.setMaximum(this.stocks.size());
        AlertComputeTask computeTask = new AlertComputeTask();
        computeTask.configure(this.stocks, this.date, this.periodicity, false, false, null, signal, null);
        computeTask.start();
        this.progressDialog.setVisible(true);
    }

    private void runStrategyScan(Strategy2 strategy) {
        this.progressDialog = new ProgressDialog2();
        this.progressDialog.setMaximum(this.stocks.size());
        AlertComputeTask computeTask = new AlertComputeTask();
        computeTask.configure(this.stocks, this.date, this.periodicity, false, false, null, null, strategy);
        computeTask.start();
        this.progressDialog.setVisible(true);
    }

    @Override
    public void reset() {
    }

    /**
     * Shows the name of the stock being processed and the progress count; with no dialog yet it
     * does nothing.
     */
    @Override
    public void onProgress(Object sender, Stock object, int progress) {
        if (this.progressDialog != null) {
            this.progressDialog.onText(object.getName());
            this.progressDialog.setProgress(progress);
        }

    }

    @Override
    public void onStocksLoaded(Object sender, List<Stock> container) {
        AlertComputeTask computeTask = new AlertComputeTask();
        computeTask.configure(this.stocks, this.date, this.periodicity, true, true, this.currentIndicator, this.currentSignal, this.currentStrategy);
        computeTask.start();
    }

    @Override
    public void notifyChange(Object sender, ChangeType type, Strategy2 item) {
        if (this.currentStrategy == item && type == ChangeType.UPDATED) {
            this.runStrategyScan(this.currentStrategy);
        }

    }

    @Override
    public void onSignalEvent(Signal3 item, SignalEventType type, Object sender) {
        if (type == SignalEventType.CREATED && this.currentSignal != null && item != null && this.currentSignal.getId().equals(item.getId())) {
            this.runSignalScan(this.currentSignal);
        }

    }

    /**
     * Copies the five result lists by reference into each row whose stock id is a key of the map;
     * rows missing from the map keep their previous lists. Row order is not touched, so an earlier
     * sort stays in effect.
     */
    private void mergeValues(Map<Long, StockRow> map) {
        for (StockRow row : this.rows) {
            StockRow data = map.get(row.getStock().getId());
            if (data != null) {
                row.setIndicators(data.getIndicators());
                row.setAlerts(data.getAlerts());
                row.setThresholds(data.getThresholds());
                row.setSupportAlerts(data.getSupportAlerts());
                row.setGraphAlerts(data.getGraphAlerts());
            }
        }

    }

    /**
     * A header press either opens the selector or popup of columns 6 to 9, or sorts. A repeated
     * press on the same column flips the direction: from the start state (column 0, ascending), a
     * first press on column 0 sorts descending. A press on a new column keeps the current
     * direction.
     */
    private class HeaderSorter extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            boolean bHeaderClicked = false;
            TableColumnModel columnModel = StockAlertsPanel.this.table.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = columnModel.getColumn(viewColumn).getModelIndex();

            // Restores the model's names as header values of columns 6 to 9; only the pressed
            // column among them is checked for a hit on its title or button.
            for(int i = 6; i <= 9; ++i) {
                TableColumn tableColumn = columnModel.getColumn(i);
                tableColumn.setHeaderValue(StockAlertsPanel.this.tableModel.getColumnName(tableColumn.getModelIndex()));
                StockAlertsPanel.this.tableModel.getColumnClass(tableColumn.getModelIndex());
                if (i == column) {
                    Rectangle r = StockAlertsPanel.this.table.getTableHeader().getHeaderRect(column);
                    Point point = StockAlertsPanel.this.table.getLocationOnScreen();
                    TableColumn headerColumn = StockAlertsPanel.this.table.getColumnModel().getColumn(column);
                    // The selector and popup are placed at the horizontal center of the header
                    // cell and at its top edge, in screen coordinates; the selector is 100 pixels
                    // wider than the column.
                    int x = (int)((double)point.x + r.getX() + 0.5 * r.getWidth());
                    int y = (int)((double)point.y + r.getY());
                    if (((IndicatorCellPanel)headerColumn.getHeaderRenderer()).containsTitle(r, e.getPoint())) {
                        bHeaderClicked = true;
                        ((IndicatorCellPanel)headerColumn.getHeaderRenderer()).showSelector(StockAlertsPanel.this.getParentFrame(StockAlertsPanel.this.table), x, y, (int)r.getWidth() + 100);
                    }

                    if (((IndicatorCellPanel)headerColumn.getHeaderRenderer()).containsButton(r, e.getPoint())) {
                        bHeaderClicked = true;
                        ((IndicatorCellPanel)headerColumn.getHeaderRenderer()).showIndicatorPopup(StockAlertsPanel.this.getParentFrame(StockAlertsPanel.this.table), x, y);
                    }
                }
            }

            // Sorting reorders rows in place and sends a whole-table change, since the table has
            // no row sorter and view rows map directly to list positions.
            if (column >= 0) {
                if (!bHeaderClicked) {
                    if (StockAlertsPanel.this.sortColumn == column) {
                        StockAlertsPanel.this.sortAscending = !StockAlertsPanel.this.sortAscending;
                    } else {
                        StockAlertsPanel.this.sortColumn = column;
                    }

                    StockAlertsPanel.this.rows.sort(new RowComparator(column, StockAlertsPanel.this.sortAscending));
                    StockAlertsPanel.this.table.tableChanged(new TableModelEvent(StockAlertsPanel.this.tableModel));
                    StockAlertsPanel.this.table.repaint();
                }

            }
        }
    }

    /**
     * Orders rows by one model column, negating the result for descending. Columns 1 to 3, 9 and
     * any others compare as equal; List.sort is stable, so presses on those leave the order
     * unchanged in either direction.
     */
    public static class RowComparator implements Comparator<StockRow> {
        protected int column;
        protected boolean ascending;

        public RowComparator(int column, boolean ascending) {
            this.ascending = ascending;
            this.column = column;
        }

        @Override
        public int compare(StockRow one, StockRow another) {
            int compVal = 0;
            double dVal1 = 0.0;
            double dVal2 = 0.0;
            switch(this.column) {
                case 0:
                    compVal = String.CASE_INSENSITIVE_ORDER.compare(one.getStock().getName(), another.getStock().getName());
                    break;
                case 1:
                case 2:
                case 3:
                default:
                    break;
                case 4:
                    // Columns 4 and 5 compare, ignoring case, the label text that the column's
                    // cell renderer class builds from the row's lists.
                    String txtVal = ResSupCellRenderer.createLabel(one.getIndicators()).getText();
                    String nastVal = ResSupCellRenderer.createLabel(another.getIndicators()).getText();
                    compVal = String.CASE_INSENSITIVE_ORDER.compare(txtVal, nastVal);
                    break;
                case 5:
                    txtVal = SignalCellRenderer.createLabel(one.getAlerts()).getText();
                    nastVal = SignalCellRenderer.createLabel(another.getAlerts()).getText();
                    compVal = String.CASE_INSENSITIVE_ORDER.compare(txtVal, nastVal);
                    break;
                case 6:
                    // A row without thresholds counts as -1, so with values in 0..1 the empty
                    // rows sort first in ascending order. Only the first threshold is compared.
                    if (!one.getThresholds().isEmpty() && another.getThresholds().isEmpty()) {
                        dVal1 = one.getThresholds().get(0).getValue();
                        dVal2 = -1.0;
                    } else if (one.getThresholds().isEmpty() && !another.getThresholds().isEmpty()) {
                        dVal1 = -1.0;
                        dVal2 = another.getThresholds().get(0).getValue();
                    } else if (!one.getThresholds().isEmpty() && !another.getThresholds().isEmpty()) {
                        dVal1 = one.getThresholds().get(0).getValue();
                        dVal2 = another.getThresholds().get(0).getValue();
                    }

                    // Example: thresholds [0.4] against none give 0.4 versus -1, a positive
                    // result, so the row without thresholds comes first ascending. Two rows
                    // without thresholds both stay 0 and compare equal.
                    compVal = Double.compare(dVal1, dVal2);
                    break;
                // Columns 7 and 8 only compare presence: a row with any alert counts 1, one
                // without counts 0, so ascending puts rows without alerts first.
                case 7:
                    if (!one.getSupportAlerts().isEmpty()) {
                        dVal1 = 1.0;
                    }

                    if (!another.getSupportAlerts().isEmpty()) {
                        dVal2 = 1.0;
                    }

                    compVal = Double.compare(dVal1, dVal2);
                    break;
                case 8:
                    if (!one.getGraphAlerts().isEmpty()) {
                        dVal1 = 1.0;
                    }

                    if (!another.getGraphAlerts().isEmpty()) {
                        dVal2 = 1.0;
                    }

                    compVal = Double.compare(dVal1, dVal2);
            }

            if (!this.ascending) {
                compVal = -compVal;
            }

            return compVal;
        }
    }

    /**
     * The window gets this panel as listener and is placed relative to the enclosing frame, which
     * is null when the panel has no window ancestor.
     */
    private void openEditor(Stock stock) {
        NotebookWindow window = new NotebookWindow(stock);
        window.setListener(this);
        window.showNear(this.getParentFrame(this));
    }

    // Only looks the stock up among the rows; nothing is changed.
    private void ensureStockListed(Stock stock) {
        for (StockRow row : this.rows) {
            if (stock.getId() == row.getStock().getId()) {
                return;
            }
        }

    }

    /**
     * Walks up the parents and returns the first Window, cast to JFrame; returns null when the
     * component has no window ancestor.
     */
    private JFrame getParentFrame(JComponent comp) {
        for(Container c = comp.getParent(); c != null; c = c.getParent()) {
            if (c instanceof Window) {
                return (JFrame)c;
            }
        }

        return null;
    }

    /**
     * Acts only on a popup trigger with a selected row. The row is captured when the menu opens
     * and checked again when Delete is chosen, since rows can change in between. Delete removes
     * that row's stock from the given list, not from rows.
     */
    private void showPopupMenu(final ListePerso list, MouseEvent e) {
        final int viewRow = this.table.getSelectedRow();
        if (e.isPopupTrigger() && viewRow >= 0) {
            JPopupMenu popup = new JPopupMenu();
            JMenuItem menuDelete = new JMenuItem(Messages.getLocalizedString("verb.delete"));
            menuDelete.setFont(FontFactory.getMenuFont());
            popup.add(menuDelete);
            menuDelete.addActionListener((ae) -> {
                if (viewRow >= 0 && viewRow < this.rows.size()) {
                    Stock stock = this.rows.get(viewRow).getStock();
                    this.removeFromList(list, stock);
                }

            });
            popup.show(e.getComponent(), e.getX(), e.getY());
        }

    }

    /**
     * Adds the stock only if absent, so a duplicate changes nothing. Otherwise it stamps the
     * list's update date, writes the list locally and starts a background sync.
     */
    private void addToList(ListePerso list, Stock stock) {
        ListePersoDao stockListDbUtil = new ListePersoDao();
        if (!stockListDbUtil.isStockInList(stock, list)) {
            stockListDbUtil.addStockToList(stock, list);
            list.setDateUpdate(new Date());
            stockListDbUtil.updateLocal(list);
            this.syncInBackground(list);
        }

    }

    /**
     * Mirrors addToList: removes only a stock that is in the list, then stamps, writes and syncs
     * the same way.
     */
    private void removeFromList(ListePerso list, Stock stock) {
        ListePersoDao stockListDbUtil = new ListePersoDao();
        if (stockListDbUtil.isStockInList(stock, list)) {
            stockListDbUtil.removeStockFromList(stock, list);
            list.setDateUpdate(new Date());
            stockListDbUtil.updateLocal(list);
            this.syncInBackground(list);
        }

    }

    /**
     * Each call starts a new thread that clears the dispatcher's stocks and then notifies the
     * person list bus with the list, the code 3 and the thread itself as sender.
     */
    private void syncInBackground(final ListePerso list) {
        (new Thread() {
            @Override
            public void run() {
                EventDispatcher.getInstance().clearStocks();
                PersonChangeBus.getInstance().notifyListeners(list, 3, this);
            }
        }).start();
    }
}
