/*
 * Shows a sortable table of stock recaps drawn from a PalmaresWindow model, with a period toolbar
 * and a pressure gauge stacked above it. The inner TablePanel builds the column model from a saved
 * layout string, and installs a renderer for each column by its model index. It also writes the
 * layout back through the model whenever the user resizes, moves, adds or removes columns. Those
 * save listeners, the chart-opening click and the context menu exist only after setGraphique has
 * run. refresh redraws the rows and animates the gauge toward the model's cached value, and
 * showBusy/hideBusy put a spinner on a root pane's glass pane.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.AddToListMenu;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.HeaderTooltipListener;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.axialfinance.graphiques.carnet.PressureGauge;
import com.garverel.axialfinance.graphiques.renderers2.DelayedStockRenderer;
import com.garverel.axialfinance.graphiques.renderers2.NumberRenderer;
import com.garverel.axialfinance.graphiques.renderers2.PriceRenderer;
import com.garverel.axialfinance.graphiques.renderers2.RecapTableRenderer;
import com.garverel.axialfinance.graphiques.renderers2.StockNumberRenderer;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.painter.BusyPainter;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;
import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.ease.Spline;
import org.pushingpixels.trident.ease.TimelineEase;

public class PalmaresPanel extends JPanel {

    private PalmaresWindow palmaresModel;
    private TablePanel table;
    private DefaultTableColumnModelExt columnModel;
    private PeriodToolbar filterPanel;
    private PressureGauge pressureGauge;
    private JXBusyLabel busyLabel;

    private Logger logger = Logger.getLogger(getClass().getName());
    
    private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

    public PalmaresPanel(PalmaresWindow model) {
        this.palmaresModel = model;
        this.filterPanel = new PeriodToolbar(model);
        // The table must exist before setFontRatio runs, because that method sets the font and row
        // height on this table. Building TablePanel also assigns the outer columnModel field.
        this.table = new TablePanel();
        
        setFontRatio(this.configuration.getFloat("font.ratio", 1.0f));
        
        this.pressureGauge = new PressureGauge();
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new MigLayout("ins 2 2 2 2, wrap 1, fill", "[center]"));

        northPanel.add(this.filterPanel, "wrap, growx");
        northPanel.add(this.pressureGauge, "wrap, growx, height pref!");
        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    public void setCriteria(GraphListener model) {
        this.filterPanel.setListener(model);
    }

    /**
     * Besides passing the chart listener to the toolbar, this installs all of the table's save,
     * click and context-menu listeners. Each call adds another full set of them.
     */
    public void setGraphique(MainActionListener model) {
        this.filterPanel.setChart(model);
        this.table.addListeners();
    }

    public void refresh() {
        this.table.refreshData();
        animateGauge();
    }
    
    public void resetTable() {
        this.table.resetIndicatorColumn();
    }

    public void refreshFilter() {
        this.filterPanel.refresh();
    }

    public boolean isIndicatorColumnVisible() {
        // With false, SwingX returns only the visible columns, so a hidden indicator column counts
        // as not visible.
        List columns = columnModel.getColumns(false);
        for (int i = 0; i < columns.size(); i++) {
            TableColumnExt col = ((TableColumnExt) columns.get(i));
            if (col.getModelIndex() == ListColumns.indicatorColumn.getIndex()) {
                return true;
            }
        }
        return false;
    }

    public void clearIndicator() {
        this.table.clearIndicatorColumn();
    }
    
    public void setFontRatio(float ratio) {
        Font font = FontFactory.getFont(ratio);
        // Row height follows the font's line height. At the default ratio one pixel is added: a
        // 15-pixel line gives 16-pixel rows, while at any other ratio the rows stay at 15.
        int height = this.getFontMetrics(font).getHeight();
        if (ratio == 1.0f) {
        	height ++;
        }
        this.table.getTable().setFont(font);
        this.table.getTable().setRowHeight(height);
    }

    /**
     * Holds the JXTable and its model. Its own table field shadows the outer one, so inside this
     * class table means the DraggableTable, and PalmaresPanel.this.table means this panel.
     */
    private class TablePanel extends JPanel {

        private DraggableTable table;
        private RecapTableModel tableModel;
        
        private Color sensPlusColor = ColorConfig.getColor("table.sensPlus");
        private Color sensMinusColor = ColorConfig.getColor("table.sensMinus");
        private Color evenStripColor = ColorConfig.getColor("table.evenStrip");
        private Color oddStripColor = ColorConfig.getColor("table.oddStrip");

        private TablePanel() {

            // The look-and-feel stripes are used only when ColorConfig defines neither stripe
            // colour and the look and feel offers an alternate row colour. Odd rows then take the
            // plain table background and even rows take the alternate colour.
            if(evenStripColor == null && oddStripColor == null && UIManager.getColor("Table.alternateRowColor") != null) {
                oddStripColor = UIManager.getColor("Table.background");
                evenStripColor = UIManager.getColor("Table.alternateRowColor");
            }
            
            this.tableModel = new RecapTableModel();
            tableModel.setSource(palmaresModel);
            this.table = new DraggableTable(tableModel);
            table.setColumnControlVisible(true);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setRowSelectionAllowed(true);

            table.getColumnControl().setForeground(table.getTableHeader().getForeground());
            table.getColumnControl().setBackground(table.getTableHeader().getBackground());
            table.setShowVerticalLines(false);

            // The sort is set before the column model is replaced, using the model's default
            // column and direction.
            applySortOrder(table);

            columnModel = buildColumnModel();
            table.setColumnModel(columnModel);
            table.setColumnMargin(0);
            addHeaderListener();
            //Tooltips
            installTooltips(table, columnModel);
            JScrollPane scrollPane = new JScrollPane(table);
            setLayout(new BorderLayout());
            add(scrollPane, BorderLayout.CENTER);
            // This runs last because it reads the columnModel field assigned a few lines above,
            // through isIndicatorColumnVisible.
            updateIndicatorHeader();
        }

        private void refreshData() {
            tableModel.fireTableDataChanged();
        }

        private DraggableTable getTable() {
            return table;
        }

        private DefaultTableColumnModelExt buildColumnModel() {
            // The layout comes from the first source that is present: the model's own column
            // config, then the stored config under the key palmares, then the built-in defaults.
            String config = palmaresModel.getColumnConfig();
            if (config != null && !config.isEmpty()) {
                return restoreColumnModel(config);
            } else {
                return loadColumnModel();
            }
        }

        private DefaultTableColumnModelExt loadColumnModel() {
            String config = palmaresModel.loadColumnConfig("palmares");
            if (config == null) {
                return createDefaultColumnModel();
            } else {
                return restoreColumnModel(config);
            }
        }

        private DefaultTableColumnModelExt createDefaultColumnModel() {
            DefaultTableColumnModelExt columnModel = new DefaultTableColumnModelExt();
            // Summary columns start visible and extra columns start hidden; the hidden ones can
            // still be switched on from the column control.
            ColumnData[] summaryColumns = ListColumns.summaryColumns();
            for (ColumnData col : summaryColumns) {
                addColumn(columnModel, col, true);
            }

            ColumnData[] extraColumns = ListColumns.extraColumns();
            for (ColumnData col : extraColumns) {
                addColumn(columnModel, col, false);
            }
            return columnModel;
        }

        /**
         * The config is a list of index|width pairs separated by semicolons. For example,
         * 0|120;3|80 gives visible columns 0 then 3, with preferred widths 120 and 80. Every other
         * column from columnMap is then appended hidden.
         */
        private DefaultTableColumnModelExt restoreColumnModel(String config) {
            try {
                DefaultTableColumnModelExt columnModel = new DefaultTableColumnModelExt();
                Map allColumns = ListColumns.columnMap();
                String[] tokens = config.split(";");
                for (String token : tokens) {
                    String[] configArr = token.split("\\|");
                    int columnIndex = Integer.parseInt(configArr[0]);
                    int width = Integer.parseInt(configArr[1]);
                    ColumnData col = ListColumns.columnAt(columnIndex);
                    col.setWidth(width);
                    // Removing each restored index from the full map leaves only the columns the
                    // config did not mention, and those are added hidden below.
                    allColumns.remove(Integer.valueOf(col.getIndex()));
                    addColumn(columnModel, col, true);
                }

                for (ColumnData col : (Collection<ColumnData>) allColumns.values()) {
                    addColumn(columnModel, col, false);
                }
                return columnModel;
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Impossible restorer la configuration des colonnes du palmares", ex);
                return createDefaultColumnModel();
            }
        }

        private void addColumn(DefaultTableColumnModel columnModel, ColumnData columnData, boolean visible) {
            TableColumnExt column = new TableColumnExt(columnData.getIndex());
            column.setTitle(columnData.getName());
            column.setPreferredWidth(columnData.getWidth());
            column.setVisible(visible);
            // The cell renderer is chosen by model index rather than position, so it stays correct
            // after the user reorders columns. Every branch gets the same odd/even stripe colours.
            if (column.getModelIndex() == ListColumns.nameColumn.getIndex()) {
                column.setCellRenderer(new DelayedStockRenderer(oddStripColor,
                		evenStripColor,
                        columnData.getDescriptorIndex(),
                        null));
            } else if (column.getModelIndex() == ListColumns.lastColumn.getIndex()) {
                column.setCellRenderer(new StockNumberRenderer(oddStripColor,
                		evenStripColor,
                        columnData.getDescriptorIndex()));
            } else if (column.getModelIndex() == ListColumns.varColumn.getIndex()) {
                PriceRenderer renderer = new PriceRenderer(oddStripColor,
                		evenStripColor,
                        columnData.getDescriptorIndex());
                // Only the variation column colours values by direction and formats them as
                // percentages with two decimals.
                renderer.setChangeColors(sensPlusColor, sensMinusColor);
                renderer.setNumberFormat(PriceFormats.getPercentTwoDecimals());
                column.setCellRenderer(renderer);

            } else if (column.getModelIndex() == ListColumns.indicatorColumn.getIndex()) {
                NumberRenderer renderer = new NumberRenderer(oddStripColor,
                		evenStripColor,
                        columnData.getDescriptorIndex());
                renderer.setNumberFormat(PriceFormats.getPercentOneDecimal());
                column.setCellRenderer(renderer);
                // A non-blank model title overrides the column name. A blank one keeps the name,
                // and updateIndicatorHeader may still set the header value later.
                if (StringUtils.isNotBlank(palmaresModel.getTitle())) {
                    column.setTitle(palmaresModel.getTitle());
                }
            } else {
                column.setCellRenderer(new RecapTableRenderer(oddStripColor,
                		evenStripColor,
                        columnData.getDescriptorIndex(),
                        null));
            }
            columnModel.addColumn(column);
        }

        private void addHeaderListener() {
            final JTableHeader header = table.getTableHeader();
            header.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Requiring the default cursor ignores clicks that end a column resize, since
                    // the header then shows a resize cursor. Each single click flips the
                    // direction, even when it lands on a different column from the last one.
                    if (header.getCursor().getType() == Cursor.DEFAULT_CURSOR && e.getClickCount() == 1) {
                        palmaresModel.setSortAscending(!palmaresModel.isSortAscending());
                        // The x position gives a view index, which is mapped to the model index
                        // because the user may have dragged columns out of model order.
                        int visualIndex = columnModel.getColumnIndexAtX(e.getX());
                        int colIndex = columnModel.getColumn(visualIndex).getModelIndex();
                        palmaresModel.setSortColumn(colIndex);
                    }
                }
            });
        }

        private void addListeners() {

            // The listener sits on this panel, not on the inner table, so resizing the panel also
            // saves the current column widths and order.
            PalmaresPanel.this.table.addComponentListener(new ComponentResizeListener(e -> saveColumns(columnModel)));

            columnModel.addColumnModelListener(new TableColumnModelListener() {

                public void columnAdded(TableColumnModelEvent e) {
                    saveColumns(columnModel);
                    // A newly added column may be the indicator column, so its header is refreshed
                    // to show the current indicator code.
                    updateIndicatorHeader();
                }

                public void columnRemoved(TableColumnModelEvent e) {
                    saveColumns(columnModel);
                }

                public void columnMoved(TableColumnModelEvent e) {
                    // Move events keep firing while a column is dragged, including ones with no
                    // change of position. Saving only on a real change avoids a write for each of
                    // those events.
                    if (e.getFromIndex() != e.getToIndex()) {
                        saveColumns(columnModel);
                    }
                }

                public void columnMarginChanged(ChangeEvent e) {
                    int cursor = table.getTableHeader().getCursor().getType();
                    // Margin changes also come from programmatic width changes. Saving only under
                    // a horizontal resize cursor limits writes to the moments when the user drags
                    // a column edge.
                    if (cursor == Cursor.E_RESIZE_CURSOR || cursor == Cursor.W_RESIZE_CURSOR) {
                        saveColumns(columnModel);
                    }
                }

                public void columnSelectionChanged(ListSelectionEvent e) {
                }
            });


            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent ev) {
                    // The modeclickgraph setting, which defaults to true, makes a double-click
                    // open the chart. When it is false, a single click is enough.
                    int count = (configuration.getBoolean("modeclickgraph", true)) ? 2 : 1;
                    if (!ev.isPopupTrigger() && (ev.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                        if (ev.getClickCount() >= count) {
                            // The selection index is a view row; it is converted to the model row
                            // because sorting reorders the view. With no selection the min index
                            // is -1, which is kept unconverted and the range check then rejects.
                            int viewRow = table.getSelectionModel().getMinSelectionIndex();
                            int point = viewRow < 0 ? -1 : table.convertRowIndexToModel(viewRow);
                            // The upper bound is checked against the synchronized recap list that
                            // supplies the stock. Nothing happens when no chart screen is
                            // registered.
                            if (point >= 0 && point < palmaresModel.getSynchronizedRecaps().size()) {
                                if (ContexteBourse.getEcranGraphiques() != null) {
                                    Stock stock = palmaresModel.getSynchronizedRecaps().get(point).getStock();
                                    showStockChart(stock);
                                }
                            }
                        }
                    }
                }
            });

            table.addMouseListener(new ContextMenuMouseListener(ev -> {
                // rowAtPoint returns a view row and gives -1 outside the rows. The row is selected
                // first so the menu's target is shown highlighted, and only the lookup converts it
                // to a model row.
                int point = table.rowAtPoint(ev.getPoint());
                if (point >= 0 && point < palmaresModel.getSynchronizedRecaps().size()) {
                    table.getSelectionModel().setSelectionInterval(point, point);
                    Stock stock = palmaresModel.getSynchronizedRecaps().get(table.convertRowIndexToModel(point)).getStock();
                    JPopupMenu menu = new JPopupMenu();
                    menu.add(new AddToListMenu(stock));
                    menu.show(table, ev.getPoint().x, ev.getPoint().y);
                }
            }));
        }

        private void updateIndicatorHeader() {
            // Only visible indicator columns get a header update. The header shows the indicator's
            // code, or Indic when the model has no indicator.
            if (isIndicatorColumnVisible()) {
                List columns = columnModel.getColumns(false);
                for (int i = 0; i < columns.size(); i++) {
                    TableColumnExt col = ((TableColumnExt) columns.get(i));
                    if (col.getModelIndex() == ListColumns.indicatorColumn.getIndex()) {
                        if (palmaresModel.getIndicator() != null) {
                            col.setHeaderValue(palmaresModel.getIndicator().getCode());
                        } else {
                            col.setHeaderValue("Indic");
                        }
                        table.getTableHeader().repaint();
                    }
                }
            }
        }

        private void resetIndicatorColumn() {
            //remplacer les colonnes indicateur par une nouvelle colonne indicateur visible
            List columns = columnModel.getColumns(true);
            for (int i = 0; i < columns.size(); i++) {
                TableColumnExt col = ((TableColumnExt) columns.get(i));
                if (col.getModelIndex() == ListColumns.indicatorColumn.getIndex()) {
                    columnModel.removeColumn(col);
                }
            }
            ColumnData columnData = ListColumns.indicatorColumn;
            // Once setGraphique has installed listeners, the removal and the addition each trigger
            // a layout save, and the addition also triggers a header update.
            addColumn(columnModel, columnData, true);
            updateIndicatorHeader();
        }

        private void clearIndicatorColumn() {
            // The model's indicator is replaced with an empty script indicator, and its title and
            // parameters are cleared. The indicator columns are then hidden rather than removed,
            // so isIndicatorColumnVisible returns false afterwards.
            palmaresModel.setIndicator(new ScriptIndicateur("", "", new Parameter[]{},
                    "", "", "", 0, null));
            palmaresModel.setTitle("");
            Parametres parametres = new Parametres();
            palmaresModel.setParameters(parametres);
            List columns = columnModel.getColumns(true);
            for (int i = 0; i < columns.size(); i++) {
                TableColumnExt col = ((TableColumnExt) columns.get(i));
                if (col.getModelIndex() == ListColumns.indicatorColumn.getIndex()) {
                    col.setVisible(false);
                    col.setTitle("Indic");
                }
            }
        }
    }

    private void showStockChart(Stock stock) {
        // A chart opens only when PlatformInfo reports false, and it uses the model's current
        // periodicity.
        if (!PlatformInfo.isPlatform()) {
            ContexteBourse.getEcranGraphiques().showStock(stock, palmaresModel.getPeriodicity());
        }
    }
    /**
     * Holds the running gauge animation, so a new refresh can abort it before starting the next
     * one.
     */
    Timeline timeline = null;
    TimelineEase ease = new Spline(0.8f);

    private void animateGauge() {
        double cachedValue = palmaresModel.getCachedValue();

        // The gauge jumps straight to the value when it has none yet, or when the new value is NaN
        // or infinite, because interpolating from or to such values has no meaningful path.
        if (!pressureGauge.isDefined() || Double.isNaN(cachedValue) || Double.isInfinite(cachedValue)) {
            pressureGauge.setValue(cachedValue);
        } else {
            if (timeline != null) {
                // Aborting first stops two timelines from writing the gauge value at the same
                // time.
                timeline.abort();
            }
            timeline = new Timeline(pressureGauge);
            Object fromValue = pressureGauge.getValue();
            Object toValue = cachedValue;
            // Trident drives the gauge's value property through its setter, moving from the
            // current value to the target over 750 ms with the shared spline ease.
            timeline.addPropertyToInterpolate("value", fromValue, toValue);
            timeline.setDuration(750L);
            timeline.setEase(ease);
            timeline.play();
        }


    }

    public void applyListe(ListePerso listePerso, int periode) {
        this.filterPanel.refreshStockSelection(listePerso, periode);
    }

    private void applySortOrder(JXTable table) {
        int sortColumn = palmaresModel.getDefaultSortColumn();

        if (palmaresModel.isSortAscending()) {
            table.setSortOrder(sortColumn, SortOrder.ASCENDING);
        } else {
            table.setSortOrder(sortColumn, SortOrder.DESCENDING);
        }
    }

    private void installTooltips(JXTable table, DefaultTableColumnModelExt columnModel) {
        JTableHeader tableHeader = table.getTableHeader();
        HeaderTooltipListener tooltipListener = new HeaderTooltipListener();

        // Hidden columns are included, so the variation tooltip applies even if that column is
        // shown only later. The variation column is the only one given a tooltip.
        List columns = columnModel.getColumns(true);
        for (int i = 0; i < columns.size(); i++) {
            TableColumn col = (TableColumn) columns.get(i);
            if (col.getModelIndex() == ListColumns.varColumn.getIndex()) {
                tooltipListener.setColumnToolTip(col, Messages.getLocalizedString("tip.palmares.var.period"));
            }
        }
        tableHeader.addMouseMotionListener(tooltipListener);
    }

    private void saveColumns(DefaultTableColumnModelExt columnModel) {
        // Uses the same palmares key that loadColumnConfig reads, so the next table built without
        // an in-memory config restores this layout.
        palmaresModel.saveColumnConfig("palmares", columnModel);
    }

    public void showBusy(JRootPane rootPane) {
        // The cast assumes the root pane's glass pane is a JPanel. Anything already on it is
        // cleared before the spinner is centred.
        JPanel glassPane = (JPanel) rootPane.getGlassPane();
        glassPane.removeAll();
        glassPane.setLayout(new MigLayout("fill"));
        glassPane.setVisible(true);
        busyLabel = createBusyLabel();
        glassPane.add(busyLabel, "center, center");
    }

    public void hideBusy(JRootPane rootPane) {
        // Nothing happens until showBusy has created a label at least once. The label reference is
        // kept afterwards, so later calls still hide and clear the glass pane.
        if (busyLabel != null) {
            busyLabel.setBusy(false);
            JPanel glassPane = (JPanel) rootPane.getGlassPane();
            glassPane.setVisible(false);
            glassPane.removeAll();
        }
    }

    private JXBusyLabel createBusyLabel() {
        // The spinner moves rounded-bar points along a 24-pixel circle offset by 5 pixels. That
        // makes 5 + 24 + 5 = 34 pixels, which matches the 34 by 34 label size.
        BusyPainter painter = new BusyPainter(
                new RoundRectangle2D.Float(0.0f, 0.0f, 9.0f, 2.6f, 10.0f, 10.0f),
                new Ellipse2D.Float(5.0f, 5.0f, 24.0f, 24.0f));
        painter.setTrailLength(5);
        painter.setPoints(10);
        painter.setFrame(6);
        painter.setBaseColor(new Color(0x5F5F5F));
        painter.setHighlightColor(Color.WHITE);

        JXBusyLabel busyLabel = new JXBusyLabel(new Dimension(34, 34));
        busyLabel.setBusyPainter(painter);
        // The label is returned already animating; hideBusy later stops it with setBusy(false).
        busyLabel.setBusy(true);
        return busyLabel;
    }
}
